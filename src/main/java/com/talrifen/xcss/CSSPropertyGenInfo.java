/*
 * Mutable record of one CSS property to generate: its name, value, owning object name and three
 * flags, reset together by init so one instance can be reused.
 */
package com.talrifen.xcss;

public class CSSPropertyGenInfo
{
    String name;
    String value;
    String objectName;
    boolean map;
    boolean shorthand;
    boolean root;
    
    public CSSPropertyGenInfo()
    {
        init();
    }
    
    /**
     * Strings become empty rather than null, so getters return "" until set; the constructor calls
     * this, and calling it again clears a reused instance.
     */
    public void init()
    {
        name = "";
        value = "";
        objectName = "";
        map = false;
        shorthand = false;
        root = false;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * The method name is spelled setObjecName; it writes the objectName field read by
     * getObjectName.
     */
    public void setObjecName(String name)
    {
        this.objectName = name;
    }
    
    public String getObjectName()
    {
        return this.objectName;
    }
    
    public void setMap(boolean map)
    {
        this.map = map;
    }
    
    public boolean isMap()
    {
        return map;
    }
    
    public void setShorthand(boolean shorthand)
    {
        this.shorthand = shorthand;
    }
    
    public boolean isShorthand()
    {
        return shorthand;
    }
    
    public void setRootVariable(boolean root)
    {
        this.root = root;
    }
    
    public boolean isRootVariable()
    {
        return root;
    }
}
