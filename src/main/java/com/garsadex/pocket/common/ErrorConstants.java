package com.garsadex.pocket.common;

import com.garsadex.pocket.common.config.ErrorCodes;

/**
 * Error codes the screens test for by meaning; the values are the server's codes in ErrorCodes.
 */
public final class ErrorConstants {

    private ErrorConstants() {
    }

    public static final class ServerErrors {

        private ServerErrors() {
        }

        /** 群组已被删除 */
        public static final int GROUP_DELETED = ErrorCodes.GROUP_DELETED;
    }
}
