/*
 * Enumerates six form-factor values; isBook groups Book and BookSquat.
 */
package com.lorririo.common;

// ================================================================================================
// CLASS DEFINITION
// ================================================================================================

public enum FormFactor
{
    // MARK: Enums
    
        Landscape           ,
        Portrait            ,
        Laptop              ,
        LaptopSkinny        ,
        Book                ,
        BookSquat   ;

    // MARK: Computed Properties
    
        public final boolean isBook()
        {
            // True only for Book and BookSquat; the other four values give false.
            var yes =
                ( this == Book      ||
                  this == BookSquat ); return(yes);
        }
}
