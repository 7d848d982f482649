/*
 * Bundles a map, two string lists and a status flag into one argument object.
 */
package com.talrifen.xcss;

import java.util.ArrayList;
import java.util.HashMap;

public class OutputArgument
{
    HashMap<String, Object> rootX;
    ArrayList<String> targetValueList;
    ArrayList<String> changeValueList;
    boolean statusMapCheck;
    
    public OutputArgument() 
    {
        rootX = new HashMap<String, Object>();
        targetValueList = new ArrayList<String>();
        changeValueList = new ArrayList<String>();
        statusMapCheck = false;
    }
    
    /**
     * Getters hand back the live collections created in the constructor, so callers fill them in
     * place; statusMapCheck has no setter and stays false unless code in this package writes the
     * field.
     */
    public HashMap<String, Object> getRootX()
    {
        return this.rootX;
    }
    
    public ArrayList<String> getTargetValueList()
    {
        return this.targetValueList;
    }
    
    public ArrayList<String> getChangeValueList()
    {
        return this.changeValueList;
    }
    
    public boolean isStatusMapCheck()
    {
        return this.statusMapCheck;
    }
    
}
