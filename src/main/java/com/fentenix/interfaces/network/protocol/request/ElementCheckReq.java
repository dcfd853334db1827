package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

/**
 * The type HttpReqTask sends; its constructors and Body come with the requests' own issue.
 */
public abstract class ElementCheckReq extends Request {
}
