package com.briverex.lender.network.entity.message;

import java.io.Serializable;

/**
 * The dialog part of a server {@link Message}. Nothing reads its content yet, so it holds no
 * fields; it is Serializable because Message is.
 */
public class MessageDialog implements Serializable {
}
