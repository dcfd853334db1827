/*
 * Empty marker type; SdkBase implements it when registering with services.
 */
package com.fentenix.device;

public interface Module {

}
