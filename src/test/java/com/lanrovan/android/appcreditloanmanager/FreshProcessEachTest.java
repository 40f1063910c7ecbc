package com.lanrovan.android.appcreditloanmanager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Priority;

import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.Configurer;
import org.robolectric.plugins.HierarchicalConfigurationStrategy;

/**
 * Each test is a fresh start of the app's process. The host, Robolectric, would keep one set of
 * class statics for all the tests of a class, so LoanApplication would start a second time into
 * the registries its first start filled. A package name of the test's own is added to the
 * instrumented packages: every test gets its own sandbox, in which the app starts as in a new
 * process.
 */
@Priority(1)
public class FreshProcessEachTest implements ConfigurationStrategy {

    private final HierarchicalConfigurationStrategy configs;

    public FreshProcessEachTest(Configurer<?>... configurers) {
        configs = new HierarchicalConfigurationStrategy(configurers);
    }

    @Override
    public Configuration getConfig(Class<?> testClass, Method method) {
        Configuration configuration = configs.getConfig(testClass, method);
        Config config = configuration.get(Config.class);
        List<String> packages = new ArrayList<>(Arrays.asList(config.instrumentedPackages()));
        packages.add("process." + testClass.getName() + "." + method.getName());
        final Map<Class<?>, Object> map = new HashMap<>(configuration.map());
        map.put(Config.class, new Config.Builder(config)
                .setInstrumentedPackages(packages.toArray(new String[0])).build());
        return new Configuration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(Class<T> type) {
                return (T) map.get(type);
            }

            @Override
            public Collection<Class<?>> keySet() {
                return map.keySet();
            }

            @Override
            public Map<Class<?>, Object> map() {
                return map;
            }
        };
    }
}
