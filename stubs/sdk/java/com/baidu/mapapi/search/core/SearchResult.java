/*
 * Stand-in for the Baidu map search SDK's SearchResult, which no registry here serves: only what this
 * app reads, the error of a result.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
