/*
 * Empty reply type whose only member is a toString printing BaseBean{}.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Reply of the calls whose result carries nothing but success.
 */
public class BaseBean {

    @Override
    public String toString() {
        return "BaseBean{}";
    }
}
