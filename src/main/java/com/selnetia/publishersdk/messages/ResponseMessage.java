package com.selnetia.publishersdk.messages;

/**
 * A message from the SDK's server, as the callbacks name it.
 */
public class ResponseMessage {
}
