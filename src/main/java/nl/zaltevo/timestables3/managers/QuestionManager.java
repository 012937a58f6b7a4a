/*
 * Declares an empty class with no fields or methods.
 */
package nl.zaltevo.timestables3.managers;

public class QuestionManager {

}
