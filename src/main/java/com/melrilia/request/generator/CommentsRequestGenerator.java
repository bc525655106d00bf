/*
 * Builds the comments request of a video: method "get" reads them, any other method posts the
 * Bundle's comment.
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class CommentsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		if ("get".equals(bundle.getString("method")))
			return get("user/comment", bundle);
		return post("user/comment_post", bundle);
	}
}
