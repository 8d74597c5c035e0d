// Stand-in for Baidu search's SearchResult: a result's error state (stubs/).
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only NO_ERROR here; the SDK has more, such as RESULT_NOT_FOUND.
     */
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
