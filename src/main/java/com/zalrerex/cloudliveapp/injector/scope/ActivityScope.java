/*
 * Runtime-retained javax.inject scope annotation for marking activity-level components and their
 * bindings.
 */
package com.zalrerex.cloudliveapp.injector.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
