// Stand-in for the afinal library (net.tsz.afinal), which no package registry serves:
// only the members this project calls, written from its callers.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that FinalActivity sets by findViewById(id); click names a public method (View) to call on click. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
