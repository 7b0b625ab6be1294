/*
 * Carries one private integer, zero at start, plus RandomSource's shared generator.
 */
package Galtenix;

public final class Placeholder implements RandomSource
{
	private int value = 0;
}
