package net.brirodor.util;

/**
 * Configuration that goes along with the application's ReplacementMapper when variables are saved;
 * it carries no settings of its own yet.
 */
public class ReplacementMapperConfig
{
}
