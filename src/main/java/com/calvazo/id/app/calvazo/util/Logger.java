/*
 * Formats a message with {} placeholders and logs it at debug level under the tag BREAK, splitting
 * long output into chunks. debug passes its arguments to printLog, which detaches a trailing
 * Throwable, formats the rest through formatMessage and then emits one or more Log.println calls.
 */
package com.calvazo.id.app.calvazo.util;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    public  static void debug(String message, Object... arguments) {
        printLog(Log.DEBUG,true, message, arguments);
    }

    private static void printLog(int logType,boolean lineBreak, String message, Object... arguments) {

        Throwable throwable = null;

        // A Throwable in the last argument slot is removed from the format arguments, and its
        // stack trace is appended after a newline.
        if (arguments != null && arguments.length > 0 && arguments[arguments.length - 1] instanceof Throwable) {
            throwable = (Throwable) arguments[arguments.length - 1];
            arguments = Arrays.copyOf(arguments, arguments.length - 1);
            message = formatMessage(message, arguments) + '\n' + Log.getStackTraceString(throwable);
        } else {
            message = formatMessage(message, arguments);
        }

        if (lineBreak) {
            // Logcat truncates long entries, so print in chunks split at line breaks where possible
            int i = 4000;
            while (!message.isEmpty()) {
                // Finds the last newline at or before index 4000. The chunk ends there and that
                // newline is skipped; with no newline, the cut falls at 4000 characters or at the
                // end. A 9000-character message with no newlines logs as 4000, 4000 and 1000
                // characters.
                int index = message.lastIndexOf('\n', i);
                int end = index != -1 ? index : Math.min(i, message.length());
                Log.println(logType, "BREAK", message.substring(0, end));
                if (index != -1) {
                    message = message.substring(end + 1);
                } else {
                    message = message.substring(end);
                }

            }
        } else {
            Log.println(logType, "BREAK", message);
        }

    }

    private static String formatMessage(String message,Object... arguments) {
        try {
            // Each {} becomes %s for String.format; if formatting throws, as on a stray % or too
            // few arguments, the raw message is logged with the argument array appended.
            message = String.format(message.replaceAll("\\{\\}", "%s"), (Object[])arguments);
        }catch (Exception e){
            message = message+ Arrays.toString(arguments);
        }
        return message;
    }
}
