/*
 * One profile property made of a scope, a name and a value. Scope can only be set; name and value
 * can be both read and written.
 */
package com.alvenix.dto;

public class ProfileItem {
    private String scope;
    private String propName;
    private String propValue;

    public void setScope(String scope) { this.scope = scope; }

    public String getPropName() { return propName; }

    public void setPropName(String propName) { this.propName = propName; }

    public String getPropValue() { return propValue; }

    public void setPropValue(String propValue) { this.propValue = propValue; }
}
