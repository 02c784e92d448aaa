/*
 * Holds a shared StackWalker whose retained class references allow getCallerClass.
 */
package com.ralrivel.registry_shenanigans.internal;

import java.util.Set;

final class Internal
{
	static final StackWalker WALKER = StackWalker
		.getInstance(
			Set.of(
				StackWalker.Option.RETAIN_CLASS_REFERENCE,
				StackWalker.Option.SHOW_REFLECT_FRAMES
			)
		);
}
