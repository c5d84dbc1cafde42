/*
 * Serializable base for entities; toJson and toString both return the object's FJson
 * serialization.
 */
package com.briverex.lender.entities;

import com.briverex.lender.utils.FJson;

import java.io.Serializable;

public class BaseObject implements Serializable {
    public String toJson() {
        return FJson.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
