package com.obdedex.com.editor.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obdedex.com.util.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建卡片
 * <p>
 */
public class CardFactory {
    /**
     * Only successful lookups are stored, so a type with no matching class repeats the
     * class-loader lookup on every call.
     */
    private static Map<String, Constructor<? extends Card>> constructorCache = new HashMap<>();

    @Nullable
    public static Card create(@NonNull String cardType, @NonNull Context context, int cardWidth) {
        if(cardType == null) throw new NullPointerException("cardType is null");

        Card card = null;
        Constructor<? extends Card> constructor = constructorCache.get(cardType);
        if(constructor == null) {
            constructor = findConstructor(cardType);
            if(constructor != null) {
                constructorCache.put(cardType, constructor);
            }
        }
        if(constructor != null) {
            // Instantiation failures are swallowed, and the switch below then gets a chance to
            // create the card.
            try {
                card =  constructor.newInstance(context, cardWidth);
            } catch (Exception e) {}
        }
        if(card != null) {
            Logger.i("CardFactory", "createCard: reflect create success!");
            return card;
        }

        switch (cardType) {
            case CardTypes.TYPE_AGENDA: {
                card = new AgendaCard(context, cardWidth);
                break;
            }
            case CardTypes.TYPE_TODO: {
                card = new TodoCard(context, cardWidth);
                break;
            }
            default: {
                break;
            }
        }

        return card;
    }

    /**
     * The type must be non-empty: charAt(0) is outside the try, so "" throws
     * StringIndexOutOfBoundsException out of create. A missing class or constructor is printed and
     * gives null.
     */
    private static Constructor<? extends Card> findConstructor(String cardType) {
        StringBuilder clsName = new StringBuilder(CardFactory.class.getPackage().getName())
                .append('.')
                .append(Character.toUpperCase(cardType.charAt(0)))
                .append(cardType.substring(1))
                .append("Card");
        try {
            Class<?> cls = CardFactory.class.getClassLoader().loadClass(clsName.toString());
            return (Constructor<? extends Card>) cls.getConstructor(Context.class, Integer.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
