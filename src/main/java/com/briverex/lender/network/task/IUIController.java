/*
 * Receives task results by task ID and reports its identification string.
 */
package com.briverex.lender.network.task;

import com.briverex.lender.network.entity.MSG;

public interface IUIController {

    void refreshUI(final int taskId, final MSG msg);

    String getIdentification();
}
