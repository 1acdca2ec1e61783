package com.welnetro.testing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import com.alibaba.android.arouter.utils.Consts;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.Shadows;

/**
 * Robolectric has no dex files, so ARouter's ClassUtils scan finds nothing. ARouter's non-debug
 * init path instead reads the route-class set it cached in SharedPreferences (Consts.AROUTER_SP_CACHE_KEY /
 * AROUTER_SP_KEY_MAP) whenever the app's versionName/versionCode equal the cached LAST_VERSION_*.
 * This seeds that cache from the JVM class path. Call before ARouter.init(app); never call ARouter.openDebug()
 * before init (debug mode always rescans dex and ignores the cache).
 */
public final class ARouterRouteCache {
    private ARouterRouteCache() {}

    public static Set<String> seed(Context context) throws IOException {
        Set<String> names = findRouteClasses(ARouterRouteCache.class.getClassLoader());
        PackageInfo pi = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        if (pi.versionName == null) pi.versionName = "robolectric"; // Robolectric leaves it null -> NPE in PackageUtils
        SharedPreferences sp = context.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE);
        sp.edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, names)
                .putString(Consts.LAST_VERSION_NAME, pi.versionName)
                .putInt(Consts.LAST_VERSION_CODE, pi.versionCode)
                .commit();
        return names;
    }

    /** All com.alibaba.android.arouter.routes.ARouter$$(Root|Providers|Interceptors)$$* classes on the class path. */
    static Set<String> findRouteClasses(ClassLoader cl) throws IOException {
        String pkg = Consts.ROUTE_ROOT_PAKCAGE;
        String dir = pkg.replace('.', '/');
        Set<String> out = new TreeSet<>();
        Enumeration<URL> urls = cl.getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                if (files != null) for (File f : files) add(out, pkg + "." + f.getName());
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection c = (JarURLConnection) url.openConnection();
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0)
                            add(out, n.replace('/', '.'));
                    }
                }
            }
        }
        return out;
    }

    private static void add(Set<String> out, String fileName) {
        if (!fileName.endsWith(".class")) return;
        String cn = fileName.substring(0, fileName.length() - ".class".length());
        String root = Consts.ROUTE_ROOT_PAKCAGE + "." + Consts.SDK_NAME + Consts.SEPARATOR;
        if (cn.startsWith(root + Consts.SUFFIX_ROOT) || cn.startsWith(root + Consts.SUFFIX_PROVIDERS)
                || cn.startsWith(root + Consts.SUFFIX_INTERCEPTORS)) out.add(cn);
    }
}
