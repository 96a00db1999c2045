/*
 * Contract that turns layout text lines into a menu layout.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Set;

public interface XzMenuLayoutService {
    XzMenuLayout parse(List<String> lines, Set<String> knownSymbols);
}
