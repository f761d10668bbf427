/*
 * Raw JSON text sent unchanged as a POST body; nothing checks that it is valid JSON.
 */
package com.obdera.sps.httpclient.impl;

public record JsonPostData(String json) {
}
