package com.garsadex.pocket.notify.net;

/**
 * Network side of votes; the requests themselves are written in {@link VoteService}.
 */
public class VoteNetService extends VoteService {
}
