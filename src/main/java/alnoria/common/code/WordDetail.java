/*
 * Holds three package-visible strings for a word, with no behaviour.
 */
package alnoria.common.code;

public class WordDetail{
    String sDetail;
    String sWord;
    String sDisplaying;
}
