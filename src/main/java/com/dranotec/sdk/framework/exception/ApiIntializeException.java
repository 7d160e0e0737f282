/*
 * Checked exception that carries only a text message, with no cause attached.
 */
package com.dranotec.sdk.framework.exception;

/**    
 * api初始化异常
 */
public class ApiIntializeException extends Exception
{

    public ApiIntializeException(String message)
    {
        super(message);
    }

}
