/*
 * Holds a serializable vote state inside an otherwise empty Vote container: whether the user
 * voted, whether they abstained, and the result text. toNew copies it into the notify-package
 * class.
 */
package com.garsadex.pocket.model.pojo;

import java.io.Serializable;

public class Vote {
    public static class VoteSeriaResult implements Serializable {
        private static final long serialVersionUID = 4681120087756480929L;
        //是否投票
        public boolean isVote = false;
        //是否放弃投票
        public boolean isWalve = false;
        //投票结果
        public String mResult = "";

        public VoteSeriaResult() {

        }


        /**
         * Copies the three fields through the target's setters. If nothing was set, the defaults
         * of false, false and an empty string carry over unchanged.
         */
        public com.garsadex.pocket.notify.pojo.Vote.VoteSeriaResult toNew(){
            com.garsadex.pocket.notify.pojo.Vote.VoteSeriaResult newVoteSeriaResult = new com.garsadex.pocket.notify.pojo.Vote.VoteSeriaResult();
            newVoteSeriaResult.setVote(this.isVote);
            newVoteSeriaResult.setmResult(this.mResult);
            newVoteSeriaResult.setWalve(this.isWalve);

            return newVoteSeriaResult;
        }

    }
}
