package net.brirodor.util.stats;

/**
 * Counts how often each distinct int value occurs.
 */
public class IntegerStats extends CounterStats<Integer>
{
}
