// Stand-in for WebRTC (org.webrtc, Android library with native code): names the native class a native method belongs to.
package org.webrtc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NativeClassQualifiedName {
    String value();
}
