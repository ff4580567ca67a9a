// The game's part for a run without the game: loads the mod from fabric.mod.json, ticks the client and prints what a player sees.
package example;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig;
import com.brarilia.catchindicator.client.PokedexRefreshManager;
import com.brarilia.catchindicator.client.PokemonNameCache;
import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3966;
import net.minecraft.class_5250;
import net.minecraft.class_638;

/**
 * Runs the mod's client entrypoint and then a scripted session, one step after another: Pokedex
 * progress, a connection and a world, spawned Pokemon, a discovery popup, and clicks through the
 * Mod Menu settings screen, ending with the saved config printed. Each step depends on the static
 * client state that the steps before it left behind.
 */
public final class ExampleGame {
    /**
     * Read once when the class loads. Every helper below reads and writes this same object, so the
     * world, player, crosshair target and current screen set on it are shared by all steps.
     */
    private static final class_310 CLIENT = class_310.method_1551();

    private ExampleGame() {
    }

    public static void main(String[] args) throws Exception {
        // The entrypoint class names are read from the bundled fabric.mod.json, so the run uses
        // the classes the file lists. If the resource is missing, the run fails here before
        // anything else happens.
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                ExampleGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Deleting the file first makes onInitializeClient start from defaults on every run. The
        // file printed at the end then differs from the defaults only by the clicks and typing
        // below.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve(CatchIndicatorClientConfig.FILE_NAME));
        ((ClientModInitializer) create(entrypoints, "client")).onInitializeClient();
        System.out.println("Loaded " + mod.get("id").getAsString() + "; config at " + FabricLoader.getInstance().getConfigDir());

        // Items are registered before any PokeBall or ball-style lookup below.
        CobblemonItems.register();
        Species pikachu = new Species("cobblemon:pikachu", "Pikachu");
        Species eevee = new Species("cobblemon:eevee", "Eevee");
        Species bulbasaur = new Species("cobblemon:bulbasaur", "Bulbasaur");
        Species charmander = new Species("cobblemon:charmander", "Charmander");
        // Pikachu and Charmander are owned, Eevee is seen and Bulbasaur is left out. These are the
        // caught, seen and unknown cases that the nameplate section prints.
        ClientPokedexManager dex = new ClientPokedexManager();
        dex.setProgress(pikachu.getResourceIdentifier(), "Normal", PokedexEntryProgress.OWNED);
        dex.setProgress(charmander.getResourceIdentifier(), "Normal", PokedexEntryProgress.OWNED);
        dex.setProgress(eevee.getResourceIdentifier(), "Normal", PokedexEntryProgress.SEEN);
        // Installed as the client Pokedex before any tick, so the later ticks and
        // PokedexRefreshManager calls read this dex.
        CobblemonClient.INSTANCE.setClientPokedexData(dex);

        // After connecting, field_1687 and field_1724 are filled directly. spawn below calls
        // addEntity on field_1687, so these assignments must come first.
        CLIENT.connect("localhost", "Example server");
        CLIENT.field_1687 = new class_638();
        CLIENT.field_1724 = new class_1657("Player");
        Pokemon shinyPikachu = new Pokemon(pikachu);
        shinyPikachu.setShiny(true);
        shinyPikachu.setGender(Gender.MALE);
        Pokemon eeveeMon = new Pokemon(eevee);
        eeveeMon.setGender(Gender.FEMALE);
        Pokemon partyCharmander = new Pokemon(charmander);
        // Marked not wild, given a cobblemon:dusk_ball caught ball and added to the party, so this
        // Charmander carries its own caught ball on top of an owned species.
        partyCharmander.setWild(false);
        partyCharmander.setCaughtBall(new PokeBall(net.minecraft.class_2960.method_60654("cobblemon:dusk_ball")));
        CobblemonClient.INSTANCE.getParty().add(partyCharmander);
        // Each entity gets its own x from 2 to 5. The list order matters later, because
        // wild.get(2) is the Bulbasaur.
        List<PokemonEntity> wild = List.of(spawn(shinyPikachu, 2), spawn(eeveeMon, 3), spawn(new Pokemon(bulbasaur), 4),
                spawn(partyCharmander, 5));

        System.out.println("\n== Nameplates (caught: ball, seen: name, unknown: ???) ==");
        wild.forEach(ExampleGame::lookAtAndShow);

        System.out.println("\n== A new species is seen with discovery_popups=true ==");
        // Popups are turned on and 20 ticks run before Bulbasaur is marked seen. The first Pokedex
        // read is therefore the baseline, and only the later change counts as new.
        CatchIndicatorClientConfig.setDiscoveryPopups(true);
        tick(20);
        dex.setProgress(bulbasaur.getResourceIdentifier(), "Normal", PokedexEntryProgress.SEEN);
        // The incremental update compares against that baseline and passes Bulbasaur to the popup
        // path. The resulting toast appears when the toast list is drawn into toastLayer.
        PokedexRefreshManager.onPokedexIncremental(dex);
        class_332 toastLayer = new class_332();
        CLIENT.method_1566().method_1996(toastLayer);
        System.out.println("Toast: " + String.join(" / ", toastLayer.texts));
        // Looks at Bulbasaur again after it became seen, so its nameplate can be compared with the
        // earlier unknown one.
        lookAtAndShow(wild.get(2));

        System.out.println("\n== Settings screen from Mod Menu ==");
        // create(null) builds the settings screen from the modmenu entrypoint's factory.
        // method_1507 then makes it field_1755, which every later draw and clickChild call uses.
        CLIENT.method_1507(((ModMenuApi) create(entrypoints, "modmenu")).getModConfigScreenFactory().create(null));
        ClothConfigScreen settings = (ClothConfigScreen) CLIENT.field_1755;
        settings.getCategories().forEach(category -> System.out.println("Category: " + category.getCategoryKey().getString()));
        // These child indices follow the screen's widget order: 1 is the Nameplate tab, 2
        // Appearance and 4 Save & Quit. Any change to the layout shifts them.
        clickChild(settings, 1); // the Nameplate tab
        AbstractConfigListEntry<?> sizeToggle = settings.getSelectedCategory().getEntries().get(1);
        clickChild(sizeToggle, 0);
        System.out.println("Clicked '" + sizeToggle.getFieldName().getString() + "': now " + sizeToggle.getValue());
        // This entry opens a separate editor that replaces field_1755. The clicks that follow
        // therefore target CLIENT.field_1755 instead of settings.
        clickChild(settings.getSelectedCategory().getEntries().get(3), 0); // opens the display-order editor
        class_332 editor = draw();
        // Prints only the last 18 drawn strings; subList throws if fewer than 18 were drawn.
        System.out.println("Editor shows: " + String.join(" | ", editor.texts.subList(editor.texts.size() - 18, editor.texts.size())));
        clickChild(CLIENT.field_1755, 10); // the up arrow of the sixth row, Gender
        List<String> texts = draw().texts;
        // The preview is the string drawn right after the "Preview" label. It is wrapped with
        // class_2561.method_43470 so that describe can name its glyphs.
        System.out.println("Preview after moving Gender up: " + describe(class_2561.method_43470(texts.get(texts.indexOf("Preview") + 1))));
        clickChild(CLIENT.field_1755, 12); // Done
        clickChild(settings, 2); // the Appearance tab
        var ball = (DropdownBoxEntry.DefaultSelectionTopCellElement<?>)
                ((DropdownBoxEntry<?>) settings.getSelectedCategory().getEntries().get(0)).getSelectionElement();
        // Types the exact English name into the dropdown's text field. The items recorded by the
        // next draw show which icon it now renders.
        ball.getTextField().method_1852("Dusk Ball");
        System.out.println("Typed 'Dusk Ball' into '" + settings.getSelectedCategory().getEntries().get(0).getFieldName().getString()
                + "': icon drawn " + draw().items);
        // Saving writes the file that is read back and printed as the run's last output.
        clickChild(settings, 4); // Save & Quit
        System.out.println("\n== Saved " + CatchIndicatorClientConfig.FILE_NAME + " ==");
        System.out.print(Files.readString(FabricLoader.getInstance().getConfigDir().resolve(CatchIndicatorClientConfig.FILE_NAME)));
    }

    /**
     * Instantiates the first class name listed under the given kind, using its public no-argument
     * constructor. A missing kind or an empty array throws instead of returning null.
     */
    private static Object create(JsonObject entrypoints, String kind) throws ReflectiveOperationException {
        return Class.forName(entrypoints.getAsJsonArray(kind).get(0).getAsString()).getConstructor().newInstance();
    }

    /**
     * Places the entity at x, 0, 2 in the current world, so field_1687 must be set before this is
     * called.
     */
    private static PokemonEntity spawn(Pokemon pokemon, double x) {
        PokemonEntity entity = new PokemonEntity(pokemon);
        entity.setPosition(x, 0, 2);
        CLIENT.field_1687.addEntity(entity);
        return entity;
    }

    /**
     * Calls method_1574 once per tick; a count of zero or less does nothing.
     */
    private static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            CLIENT.method_1574();
        }
    }

    /** The crosshair on the entity, two ticks and two frames, and the nameplate the game's renderer draws. */
    private static void lookAtAndShow(PokemonEntity entity) {
        // field_1765 is set before ticking, so both passes see this entity as the target. shown is
        // overwritten on each pass that allows a nameplate and stays null if neither pass does.
        CLIENT.field_1765 = new class_3966(entity);
        class_2561 shown = null;
        for (int frame = 0; frame < 2; frame++) {
            tick(1);
            if (CatchIndicatorClientConfig.shouldShowWorldNameplate(entity)) {
                // Uses the cached decorated name when PokemonNameCache returns one, and otherwise
                // the entity's undecorated method_5476 name.
                class_2561 decorated = PokemonNameCache.getOrCreate(entity, entity.method_5476(), PokemonNameCache.NameContext.PLAIN)
                        .getDecoratedName(PokemonNameCache.NameContext.PLAIN);
                shown = decorated != null ? decorated : entity.method_5476();
            }
        }
        System.out.println(entity.method_5476().getString() + " -> " + describe(shown));
    }

    /** The nameplate as plain text, with the icon font's glyphs named. */
    private static String describe(class_2561 text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.getString().toCharArray()) {
            // Each char is mapped on its own. The shiny, alpha and spacer glyphs and the two
            // gender signs get fixed labels. 0xA002 to 0xA031 index the supported style order; for
            // example, 0xA016 gives index 20, the glyph the config test expects for
            // ball_dusk_ball.
            out.append(switch (c) {
                case '\uA001' -> "[shiny]";
                case '\uA032' -> "[alpha]";
                case '\uA033' -> " ";
                case '\u2642' -> "(male)";
                case '\u2640' -> "(female)";
                default -> c < 0xA002 || c > 0xA031 ? String.valueOf(c) : "[" + CatchIndicatorClientConfig.getCobblemonBallEnglishName(
                        CatchIndicatorClientConfig.getSupportedStyleOrder().get(c - 0xA002)) + "]";
            });
        }
        // Grey is reported only for a class_5250 with a sibling whose colour is 0xA8A8A8. The null
        // check comes first, so parts with no colour are skipped.
        boolean grey = text instanceof class_5250 mutable && mutable.siblings().stream().anyMatch(part -> part.method_10866().color() != null
                && part.method_10866().color() == 0xA8A8A8);
        return out + (grey ? " (in grey)" : "");
    }

    private static class_332 draw() {
        class_332 graphics = new class_332();
        // Renders field_1755 with the mouse at 0, 0 into a fresh class_332, whose recorded texts
        // and items the callers read.
        CLIENT.field_1755.method_25394(graphics, 0, 0, 0);
        return graphics;
    }

    /** Renders the screen so its widgets are placed, then clicks the middle of the given child's widget. */
    private static void clickChild(class_364 parent, int index) {
        draw();
        // An entry supplies its own children. Any other parent falls back to the current screen's
        // children, and the index counts within that list.
        class_339 widget = (class_339) (parent instanceof AbstractConfigListEntry<?> entry ? entry.method_25396() : CLIENT.field_1755.method_25396()).get(index);
        // The click lands one pixel inside the widget's top-left corner. It is always sent to the
        // current screen, even for an entry's child.
        CLIENT.field_1755.method_25402(widget.getX() + 1, widget.getY() + 1, 0);
    }
}
