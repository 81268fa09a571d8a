// Stand-in for the Cocos2d-x engine's JavaScript bridge, which no registry serves: no JS engine
// answers here, so each call is printed and kept in order where a test or the start can read it.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        System.out.println("JS <- " + value);
        evaluated.add(value);
        return 0;
    }
}
