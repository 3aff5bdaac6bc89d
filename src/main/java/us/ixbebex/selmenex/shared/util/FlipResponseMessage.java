package us.ixbebex.selmenex.shared.util;

import us.ixbebex.selmenex.rule.api.model.rest._Response;

/**
 * The server's answer: status (1 = success) and message.
 */
public class FlipResponseMessage extends _Response {
}
