/*
 * Empty common parent that the request parameter classes in this package extend.
 */
package com.garsadex.pocket.workflow.entity.request;

public class BaseRequest {
}
