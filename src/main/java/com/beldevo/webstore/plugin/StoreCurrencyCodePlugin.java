package com.beldevo.webstore.plugin;

import java.util.Currency;
import java.util.Locale;

public class StoreCurrencyCodePlugin 
{
	public static String findLocaleByCurrencyCode(String currencyCode)
    {
        Locale[] locales = Locale.getAvailableLocales();

        for(Locale locale:locales)
        {
            Currency currency = null;
            try
            {
                currency= Currency.getInstance(locale);
            }
            catch(Exception e)
            {
            }
            
            if ( currency != null && currency.getCurrencyCode().equals(currencyCode) )
            {
                return locale.getLanguage() + "_" + locale.getCountry();
            }
        }
        return null;
    }
	
	public static String getCurrencyCodeStringFromLocale()
	{
	    Currency currency = null;
	    try
	    {
	        currency = Currency.getInstance(Locale.getDefault());
	    }
	    catch(Exception e)
	    {
	    }
	    return currency != null ? currency.getCurrencyCode() : null;
	}
}
