/*
 * Subclass of ConstantLookup that adds nothing and inherits all its lookup behaviour.
 */
package com.garsadex.pocket.common.config;

import com.garsadex.pocket.reflect.ConstantLookup;

public class RequestTarget extends ConstantLookup
{
}
