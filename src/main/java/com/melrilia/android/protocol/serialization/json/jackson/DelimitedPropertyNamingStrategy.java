/*
 * Renames bean property names for Jackson by lower-casing them and inserting a configured
 * delimiter at word boundaries, so "myProperty" becomes "my_property" with "_". The three naming
 * hooks all call convertPropertyName. It walks the name holding the current character plus two
 * characters of look-ahead and hands each position to appendCharacter. From the types given by
 * getCharacterType, appendCharacter decides whether to write the character or the delimiter, and
 * whether a delimiter follows it. The delimiter and the replacement flag are fixed at
 * construction, so one instance can be shared.
 */
package com.melrilia.android.protocol.serialization.json.jackson;

import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.introspect.AnnotatedField;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;

/**
 * This implementation is configurable with a string to delimit words
 * within the source property name when the property name is translated
 * to the implementation property (such as when mapping a property like
 * "FooBar" to something like "foo-bar"). It can be assumed that the 
 * source properties are camel case (without an initial upper-case letter)
 * (for example: myProperty).
 * 
 * To create an instance for "foo-bar" style words, the delimiter would
 * be set to "-". For example, the property "myProperty" will be translated
 * into "my-property".
 * 
 * Since this also support separating words by an underscore, you can simply
 * extend this class and pass in "_" as the delimiter.
 * 
 * (Note: in theory, there are other naming strategies that can be used.
 * Examples include: UpperCase, LowerCase, etc.)
 *
 */
public class DelimitedPropertyNamingStrategy extends PropertyNamingStrategy {

    /**
     * Characters are classed through Character: underscores, dollar signs, spaces, punctuation and
     * letters without case all fall into nonWord.
     */
    protected static enum CharacterType {
        lowerCase,
        upperCase,
        digit,
        nonWord,
    }

    protected final String delimiter;

    /**
     * When true, every nonWord character is written as the delimiter instead of itself.
     */
    protected final boolean replaceNonWordCharacters;
    
    /**
     * Creates a new instance of this strategy by the delimiter (must
     * not be null and can be an empty string).
     * @param delimiter
     */
    public DelimitedPropertyNamingStrategy(String delimiter) {
        this(delimiter, true);
    }
    
    /**
     * Creates a new instance of this strategy by the delimiter (must
     * not be null and can be an empty string). If the non-word strategy
     * is specified, then any character that is not typically a part of
     * a "word" (such as a space, comma, "?", etc.) is substituted
     * for the delimiter.
     * @param delimiter
     * @param replaceNonWordCharacters
     */
    public DelimitedPropertyNamingStrategy(String delimiter, boolean replaceNonWordCharacters) {
        this.delimiter = delimiter;
        this.replaceNonWordCharacters = replaceNonWordCharacters;
    }
    
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * The opposite of the replacement flag: true means non-word characters are kept as they are.
     */
    public boolean getPreserveNonWordCharacters() {
        return !replaceNonWordCharacters;
    }
    
    /**
     * Fields, getters and setters share one conversion, so a property is read and written under
     * the same key.
     */
    @Override
    public String nameForField(
        MapperConfig<?> config,
        AnnotatedField field,
        String defaultName
    ) {
        return convertPropertyName(defaultName);
    }
    
    @Override
    public String nameForGetterMethod(
        MapperConfig<?> config,
        AnnotatedMethod method,
        String defaultName
    ) {
        return convertPropertyName(defaultName);
    }

    @Override
    public String nameForSetterMethod(
        MapperConfig<?> config,
        AnnotatedMethod method,
        String defaultName
    ) {
        return convertPropertyName(defaultName);
    }

    /**
     * Null comes back as null and an empty name as itself. A one-character name is only
     * lower-cased, since with no following character no boundary can be found.
     */
    protected String convertPropertyName(String defaultName) {
        
        String convertedName = null;
        
        if(defaultName != null) {
            
            int defaultNameLength = defaultName.length();
            if(defaultNameLength == 0) {
                convertedName = defaultName;
            } else {

                char character = defaultName.charAt(0);
                CharacterType characterType = getCharacterType(character);
                
                // Zero and null mark that there is no second character; for a one-character name
                // they stay so, and the last-character step below is skipped.
                char character2 = 0;
                CharacterType characterType2 = null;
                
                if(defaultNameLength > 1) {
                    character2 = defaultName.charAt(1);
                    characterType2 = getCharacterType(character2);
                }
                
                StringBuilder convertedNameBuilder = new StringBuilder();
                
                // Each character is appended with a look-ahead of two characters
                for (int count = 2; count < defaultNameLength; count++) {

                    // Save this position's information
                    char character3 = defaultName.charAt(count);
                    CharacterType characterType3 = getCharacterType(character3);
                    
                    // Writes character, with character2 and the type of character3 as look-ahead,
                    // before the window shifts one place right; for "myProperty" the pass that
                    // writes "y" sees "P" next and writes "y_".
                    appendCharacter(
                        convertedNameBuilder,
                        character,
                        characterType,
                        character2,
                        characterType2,
                        characterType3
                    );

                    // The current position becomes the characters and
                    // character type for the previous position
                    character = character2;
                    character2 = character3;
                    characterType = characterType2;
                    characterType2 = characterType3;
                    
                }
                
                // Append the next-to-last character
                appendCharacter(
                    convertedNameBuilder,
                    character,
                    characterType,
                    character2,
                    characterType2,
                    null
                );
                
                // Append the last character, if there is one
                if(characterType2 != null) {
                    // The final character is never followed by an added delimiter, though a
                    // trailing non-word character may itself be written as the delimiter.
                    appendCharacter(
                        convertedNameBuilder,
                        character2,
                        characterType2,
                        (char)0,
                        null,
                        null
                    );
                }
                
                convertedName = convertedNameBuilder.toString();
                
            }
            
        }

        return convertedName;

    }
    
    /**
     * character is the one being written, while nextCharacter and the two types after it are
     * look-ahead; a null type means the name ends there.
     */
    private void appendCharacter(
        StringBuilder stringBuilder,
        char character,
        CharacterType characterType,
        char nextCharacter,
        CharacterType nextCharacterType,
        CharacterType nextNextCharacterType
    ) {
        
        /*
         * A non-word character is replaced by the delimiter when
         * so configured. Otherwise, the character is appended
         * lower-cased.
         */
        // With replacement on, a non-word character emits only the delimiter, so "my.name" becomes
        // "my_name"; with an empty delimiter such characters simply vanish.
        if(
            replaceNonWordCharacters &&
            characterType == CharacterType.nonWord
        ) {

            if(delimiter != null) {
                stringBuilder.append(delimiter);
            }
        
        } else {

            stringBuilder.append(Character.toLowerCase(character));
            
            /*
             * The delimiter follows an upper-case character that is
             * followed by an upper-case and then a lower-case character,
             * so names like "fooBAZbar" keep "BAZ" together. Otherwise,
             * it is inserted where the character type changes, except
             * from upper to lower case, next to the delimiter itself,
             * or before a non-word character that will be replaced.
             */
            if(
                (
                    delimiter != null &&
                    characterType == CharacterType.upperCase &&
                    nextCharacterType == CharacterType.upperCase &&
                    nextNextCharacterType == CharacterType.lowerCase
                )
                ||
                (
                    (characterType != nextCharacterType) &&
                    (nextCharacterType != null) &&
                    !(
                        (characterType == CharacterType.upperCase) &&
                        (nextCharacterType == CharacterType.lowerCase)
                    ) &&
                    !equals(delimiter, character) &&
                    !equals(delimiter, nextCharacter) &&
                    !(
                        replaceNonWordCharacters &&
                        nextCharacterType == CharacterType.nonWord
                    )
                )
            ) {
                
                // The first clause splits an acronym from the word after it: "XMLParser" gives
                // "xml_parser", with the delimiter added after "L" because "P" and then "a"
                // follow. The second clause adds it at other type changes, so "item2Id" gives
                // "item_2_id", but never between "P" and "roperty". With replacement off, the
                // equality checks keep a source name "my_name" from gaining a doubled "_".
                stringBuilder.append(delimiter);
                
            }
            
        }

    }
    
    /**
     * True only when the delimiter is exactly that one character; a longer or empty delimiter
     * never matches, so its characters in the name are not guarded against doubling.
     */
    protected boolean equals(String string, char character) {
        
        return (
            string != null &&
            string.length() == 1 &&
            string.charAt(0) == character
        );
        
    }

    /**
     * Checks lower case first, then upper case, then digits; anything else, such as "_" or "-", is
     * nonWord.
     */
    protected CharacterType getCharacterType(char character) {
        
        CharacterType characterType;
        
        if(Character.isLowerCase(character))
            characterType = CharacterType.lowerCase;
        else if(Character.isUpperCase(character))
            characterType = CharacterType.upperCase;
        else if(Character.isDigit(character))
            characterType = CharacterType.digit;
        else
            characterType = CharacterType.nonWord;

        return characterType;
        
    }
    
}
