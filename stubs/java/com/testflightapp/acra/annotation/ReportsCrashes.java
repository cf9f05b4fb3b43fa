// Stand-in for the TestFlight build of ACRA (com.testflightapp.acra.annotation): only the members
// this app uses. The annotation is inert: nothing reads it and no crash reports are sent.
package com.testflightapp.acra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ReportsCrashes {
    /** The key of the form that crash reports would go to. */
    String formKey();
}
