/*
 * Shared CSS constants: the CRLF line separator and the screen types, each pairing a numeric index
 * with its name.
 */
package com.talrifen.xcss;

public class CSSCommon {
    /**
    * line separator
    */
    public static final String NL = "\r\n";
    
    public enum XCSS_SCREEN_TYPE 
    {
        /**
         * The common entry has index 0 and an empty name, unlike the named screen sizes numbered 1
         * to 4.
         */
        idx_common          (0, ""), 
        idx_desktop         (1, "desktop"), 
        idx_mobile_small    (2, "mobile_small"), 
        idx_mobile_medium   (3, "mobile_medium"),
        idx_mobile_large    (4, "mobile_large");
        
        private final int index;
        private final String name;
        
        private XCSS_SCREEN_TYPE(int index, String name) {
            this.index = index;
            this.name = name;
        }
        
        public int getIndex() {
            return this.index;
        }
        
        public String getName() {
            return this.name;
        }
    }
    
    
}
