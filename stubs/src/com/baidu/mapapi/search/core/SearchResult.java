/*
 * Stand-in for the Baidu map SDK's search result base (the SDK is not served): whether the search
 * found an answer.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}
}
