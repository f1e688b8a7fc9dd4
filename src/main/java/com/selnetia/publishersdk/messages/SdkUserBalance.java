package com.selnetia.publishersdk.messages;

/**
 * A server message the callbacks name: the user's balance.
 */
public class SdkUserBalance extends ResponseMessage {
}
