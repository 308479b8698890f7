/*
 * Serializable holders for app configuration; the outer class has no fields and only scopes the
 * nested market type. Fixed serialVersionUID values keep serialized copies readable while the
 * fields stay compatible.
 */
package com.dt.idobox.bean;

import java.io.Serializable;

/** App configuration beans of the box. */
public class NotificationAppConfigVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A market app: its package, the activity that shows an app's page, and its name. */
    public static class marketPackage implements Serializable {
        private static final long serialVersionUID = 1L;
        public String packageName;
        public String searchViewName;
        public String marketName;
    }
}
