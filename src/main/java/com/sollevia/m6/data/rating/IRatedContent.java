/*
 * Lets code read a rating from any content type without knowing its class.
 */
package com.sollevia.m6.data.rating;

/**
 * Content that carries a rating of type R.
 */
public interface IRatedContent<R> {

    R getRating();
}
