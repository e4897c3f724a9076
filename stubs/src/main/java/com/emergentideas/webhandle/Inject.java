/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
}
