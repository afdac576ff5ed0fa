// Stand-in for the crypto core library's registry of properties managers: one PropertiesManager per class.
package com.lordara.core.util;

import java.util.HashMap;
import java.util.Map;

public class PropertiesRepository {

    private static final Map<Class<?>, PropertiesManager> managers = new HashMap<Class<?>, PropertiesManager>();

    /** owner 클래스의 PropertiesManager. 처음 요청할 때 만든다. */
    public static synchronized PropertiesManager getPropertyRepository(Class<?> owner) {
        PropertiesManager manager = managers.get(owner);
        if (manager == null) {
            manager = new PropertiesManager();
            managers.put(owner, manager);
        }
        return manager;
    }
}
