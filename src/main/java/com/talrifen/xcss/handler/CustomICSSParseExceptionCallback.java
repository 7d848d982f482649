/*
 * Appends each parse exception's message, cut to its first two lines, to a StringBuffer the caller
 * passes in and reads after parsing.
 */
package com.talrifen.xcss.handler;

import com.helger.css.handler.ICSSParseExceptionCallback;
import com.helger.css.parser.ParseException;

public class CustomICSSParseExceptionCallback implements ICSSParseExceptionCallback
{
    /**
     * This is the caller's own buffer, and nothing here clears it, so text builds up across every
     * exception reported.
     */
    StringBuffer message = null;
    
    public CustomICSSParseExceptionCallback(StringBuffer buffer) {
        this.message = buffer;
    }
    
    @Override
    public void onException(ParseException ex)
    {       
        // A null message would throw NullPointerException at the split below.
        String msg = ex.getMessage();
        // Same two-line joining as the parse error handler. Nothing separates successive
        // messages.
        String[] temp = msg.split("\n");    
        msg = temp[0].trim() + (temp.length > 1 ? " " + temp[1].trim() : "");    
        message.append(msg);        
    }
    
}
