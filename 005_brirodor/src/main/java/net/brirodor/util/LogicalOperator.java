package net.brirodor.util;

/**
 * Logical combination of conditions.
 */
public enum LogicalOperator
{
   /** all operands true */
   AND,
   /** at least one operand true */
   OR,
   /** exactly one of two operands true */
   XOR,
   /** the single operand false */
   NOT
}
