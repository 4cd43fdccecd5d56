package com.bytedance.sdk.component.b.a;

import java.util.List;
import java.util.Map;

/**
 * A response: status code a(), headers b() and body c().
 */
public interface n {

    int a();

    Map<String, List<String>> b();

    String c();
}
