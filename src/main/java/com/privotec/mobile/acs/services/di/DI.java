package com.privotec.mobile.acs.services.di;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

/** The app's one root injector: the first createInjector makes it, later calls return it. */
public class DI {

    private static Injector sRootInjector;

    public static synchronized Injector createInjector(Module module) {
        if (sRootInjector == null) {
            sRootInjector = Guice.createInjector(module);
        }
        return sRootInjector;
    }

    public static synchronized Injector getRootInjector() {
        return sRootInjector;
    }
}
