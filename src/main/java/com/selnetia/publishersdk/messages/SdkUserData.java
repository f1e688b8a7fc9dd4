package com.selnetia.publishersdk.messages;

/**
 * A server message the callbacks name: the user's data.
 */
public class SdkUserData extends ResponseMessage {
}
