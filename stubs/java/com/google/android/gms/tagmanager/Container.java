// Stand-in for Google Play services (analytics and Tag Manager), which no registry serves (see README).
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {
    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String macroName, Map<String, Object> parameters);
    }
}
