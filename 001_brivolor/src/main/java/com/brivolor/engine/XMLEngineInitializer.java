/*
 * Supplies the initializer type that XML engines create when none is loaded yet.
 */
package com.brivolor.engine;

public class XMLEngineInitializer extends EngineInitializer
{
    public XMLEngineInitializer()
    {


    }

    public XMLEngineInitializer( String engineName )
    {
        super( engineName );
    }

}
