/*
 * Sends SDK messages to the Android log under one tag, each prefixed with the calling class,
 * method and line. When fileLoggingEnabled is set, it also passes each message to the static
 * method held in externalLogMethod. verbose and debug print only when verboseEnabled is set, while
 * the other levels always print.
 */
package com.melvilia.sdk.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Use this central handler for printing out debug messages.
 *
 * 使用这种集中的处理打印出调试消息。
 */
public class SdkLog {

  /**
   * Gates only verbose and debug output.
   */
  private static boolean verboseEnabled;
  private static boolean fileLoggingEnabled;
  private static Method externalLogMethod;

  public static void verbose(String message) {
    if (verboseEnabled) {
      String loggedMessage = getCallerLocation() + message;
      Log.v("EstimoteSDK", loggedMessage);
      forwardToExternal(loggedMessage);
    }
  }

  public static void debug(String message) {
    if (verboseEnabled) {
      String loggedMessage = getCallerLocation() + message;
      Log.d("EstimoteSDK", loggedMessage);
      forwardToExternal(loggedMessage);
    }
  }

  public static void info(String message) {
    String loggedMessage = getCallerLocation() + message;
    Log.i("EstimoteSDK", loggedMessage);
    forwardToExternal(loggedMessage);
  }

  public static void warning(String message) {
    String loggedMessage = getCallerLocation() + message;
    Log.w("EstimoteSDK", loggedMessage);
    forwardToExternal(loggedMessage);
  }

  public static void error(String message) {
    Log.e("EstimoteSDK", getCallerLocation() + message);
    // Unlike the other levels, this forwards the bare message, and forwardToExternal adds its own
    // caller prefix.
    forwardToExternal(message);
  }

  public static void errorWithCause(String message, Throwable cause) {
    Log.e("EstimoteSDK", getCallerLocation() + message, cause);
    forwardToExternal(message + " " + stackTraceToString(cause));
  }

  public static void wtf(String message) {
    String loggedMessage = getCallerLocation() + message;
    Log.wtf("EstimoteSDK", loggedMessage);
    forwardToExternal(loggedMessage);
  }

  public static void wtfWithCause(String message, Exception cause) {
    String loggedMessage = getCallerLocation() + message;
    Log.wtf("EstimoteSDK", loggedMessage, cause);
    forwardToExternal(loggedMessage + " " + stackTraceToString(cause));
  }

  private static String getCallerLocation() {
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    // Index 4 assumes a fixed call depth between this method and the code being reported. Adding
    // or removing a wrapper layer shifts which frame is named.
    return trace[4].getClassName() + "." + Thread.currentThread().getStackTrace()[4].getMethodName() +
           ":" + trace[4].getLineNumber() + " ";
  }

  private static void forwardToExternal(String message) {
    if (fileLoggingEnabled) {
      try {
        // A null receiver means the target must be a static method taking one String argument. Any
        // exception here is swallowed, so this forwarding step never throws to the caller.
        externalLogMethod.invoke(null, getCallerLocation() + message);
      } catch (Exception e) {
        // Failures of the external log method are ignored.
      }
    }
  }

  private static String stackTraceToString(Throwable e) {
    StringWriter errors = new StringWriter();
    // printStackTrace writes the full trace, including chained causes, into the in-memory writer.
    e.printStackTrace(new PrintWriter(errors));
    return errors.toString();
  }
}
