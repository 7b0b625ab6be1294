/*
 * Shares one java.util.Random, created once, with every implementing class through an interface
 * constant.
 */
package Galtenix;

import java.util.Random;

public abstract interface RandomSource
{
	public static final Random random = new Random();
}
