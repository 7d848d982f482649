/*
 * Collects CSS parser errors and warnings as text in a StringBuffer supplied by the caller instead
 * of raising them, so the caller reads the buffer after parsing.
 */
package com.talrifen.xcss.handler;

import com.helger.css.parser.ParseException;
import com.helger.css.parser.Token;
import com.helger.css.reader.errorhandler.ICSSParseErrorHandler;

public class CustomICSSParseErrorHandler implements ICSSParseErrorHandler {
    
    /**
     * Owned by the caller, who reads it once parsing ends.
     */
    StringBuffer message = null;
    
    public CustomICSSParseErrorHandler(StringBuffer buffer) {
        this.message = buffer;
    }

    @Override
    public void onCSSParseError(ParseException aParseEx, Token aLastSkippedToken) throws ParseException 
    {
        String msg = aParseEx.getMessage();
        String[] temp = msg.split("\n");
        
        // Keeps only the first two lines of the message, joined by a space; a one-line message is
        // kept as it is.
        msg = temp[0].trim() + (temp.length > 1 ? " " + temp[1].trim() : "");
        
        message.append(msg);        
    }

    @Override
    public void onCSSUnexpectedRule(Token aCurrentToken, String sRule, String sMsg) throws ParseException 
    {
        // Appends with no separator, unlike the skip callback, so consecutive messages run
        // together.
        message.append(sMsg);
        
    }

    @Override
    public void onCSSBrowserCompliantSkip(ParseException ex, Token aFromToken, Token aToToken) throws ParseException 
    {        
        // Records nothing when the skip runs from a token of kind 4 to one of kind 38; any other
        // pair adds the end position.
        if((aFromToken.kind != 4) || (aToToken.kind != 38) )
        {
            // A comma goes in only after earlier text, giving for example "at 3:5, at 7:1" for two
            // skips.
            if (message.length() > 0)
            {
                message.append(", ");
            }
            
            message.append("at " + aToToken.beginLine + ":" + aToToken.beginColumn);            
        }       
    }

    @Override
    public void onCSSDeprecatedProperty(Token aFromToken, Token aToToken) throws ParseException 
    {
        message.append("onCSSDeprecatedProperty()");
    }

}
