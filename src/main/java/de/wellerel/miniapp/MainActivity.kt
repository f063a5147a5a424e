/*
 * Hosts the whole Compose interface of a small idle game: character creation, a home screen with a
 * timed gathering activity and its result, tabs for inventory and character, and a settings screen
 * for skin, surface effect and deleting the save. MainActivity collects the view model's uiState
 * and shows one of three screens: a spinner while loading, NewGameScreen when there is no game,
 * and GameApp otherwise. Every change to the game goes back as a view-model method reference,
 * while the selected tab and settings visibility stay local state in GameApp. While an activity
 * runs, GameApp calls the tick callback once per second so the countdown and the eventual result
 * appear. Colours come from WellerelTheme.colors inside WellerelMaterialTheme, and most panels are
 * drawn through EffectSurface with the game's chosen SurfaceEffect.
 */
package de.wellerel.miniapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.math.ceil
import kotlinx.coroutines.delay

/**
 * Single activity of the app; every screen below is composed inside its setContent block.
 */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity and keeps it across configuration
     * changes, so rotating the device does not reload the game state.
     */
    private val viewModel: GameViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityNotifications.createChannel(this)
        // Without this permission showGatheringFinished skips the notification from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 0 is not read back anywhere in this class; the user's answer only
            // matters later, when a notification is about to be posted.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent {
            // collectAsState turns the view model's state into Compose state, so every new
            // AppUiState recomposes the tree below with the new game.
            val uiState by viewModel.uiState.collectAsState()
            val game = uiState.game
            // While no game exists (loading or new-game screen), the theme falls back to MARA_ROSE
            // and the background to SurfaceEffect.NONE; once a game is loaded its own skin and
            // effect take over.
            WellerelMaterialTheme(game?.skin ?: SkinId.MARA_ROSE) {
                GothicBackground(game?.surfaceEffect ?: SurfaceEffect.NONE) {
                    // Branch order matters: loading is tested first, so a save that is still being
                    // read shows the spinner instead of briefly offering a new game.
                    when {
                        uiState.loading -> LoadingScreen()
                        // A null game after loading means no save exists; createGame receives the
                        // typed name and the allocated Attributes.
                        game == null -> NewGameScreen(viewModel::createGame)
                        else -> GameApp(
                            uiState,
                            viewModel::startGathering,
                            viewModel::tick,
                            viewModel::dismissResult,
                            viewModel::selectSkin,
                            viewModel::selectEffect,
                            viewModel::deleteSave,
                        )
                    }
                }
            }
        }
    }

    // The finished notification reopens this activity; reloading shows the result the receiver stored.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only intents carrying ACTION_OPEN_RESULT trigger a reload; any other intent delivered to
        // the running activity leaves the current state untouched.
        if (intent.action == ActivityNotifications.ACTION_OPEN_RESULT) viewModel.reload()
    }
}

/**
 * Starting value of every attribute; NewGameScreen measures spent points against 7 attributes × 5
 * = 35, and the reset button returns each attribute to it.
 */
private const val BasePoints = 5

/**
 * Pairs the map key used while allocating points with the German label shown on screen.
 */
private data class AttributeDefinition(val key: String, val label: String)

/**
 * List order is the row order on the new-game screen, and the keys must match the names
 * NewGameAttributesCreate reads with getValue.
 */
private val attributeDefinitions = listOf(
    AttributeDefinition("strength", "Stärke"),
    AttributeDefinition("dexterity", "Geschick"),
    AttributeDefinition("toughness", "Zähigkeit"),
    AttributeDefinition("perception", "Wahrnehmung"),
    AttributeDefinition("intellect", "Verstand"),
    AttributeDefinition("willpower", "Willenskraft"),
    AttributeDefinition("presence", "Auftreten")
)

@Composable
private fun LoadingScreen() {
    /**
     * Fills the screen and centres a spinner in the theme's accent colour.
     */
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = WellerelTheme.colors.accent)
    }
}

@Composable
private fun NewGameScreen(onCreate: (String, Attributes) -> Unit) {
    val colors = WellerelTheme.colors
    var name by remember { mutableStateOf("") }
    // Pre-filled with BasePoints for every key; as a snapshot map, each write recomposes the
    // screen so remaining and the button states update at once.
    val values = remember {
        mutableStateMapOf<String, Int>().apply {
            attributeDefinitions.forEach { put(it.key, BasePoints) }
        }
    }
    // Sum above the baseline: all seven at 5 gives 35 − 35 = 0; raising strength to 8 and
    // dexterity to 7 gives 40 − 35 = 5.
    val spentExtra = values.values.sum() - (attributeDefinitions.size * BasePoints)
    // Starts at 5 and can exceed it, because lowering an attribute below BasePoints frees points:
    // with every attribute at the floor of 1, the sum is 7 and remaining is 5 − (7 − 35) = 33.
    val remaining = 5 - spentExtra

    // The scroll keeps the form reachable when its content is taller than the screen; the two
    // inset paddings keep it clear of the status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "WELLEREL",
            color = colors.text,
            fontSize = 26.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Serif,
            letterSpacing = 2.4.sp
        )
        Text(
            text = "Neuer Spielstand",
            color = colors.muted,
            fontSize = 15.sp
        )
        Spacer(Modifier.height(12.dp))
        Image(
            painter = painterResource(R.drawable.landstreicher_cutout),
            contentDescription = "Gezeichneter Landstreicher",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .height(210.dp)
                .fillMaxWidth(0.72f)
        )
        // No game exists yet to supply an effect, so this form panel is always drawn plain.
        EffectSurface(
            effect = SurfaceEffect.NONE,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(Modifier.padding(18.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Charaktername") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(18.dp))
                // The heading turns to the success colour exactly when remaining reaches 0, the
                // same condition that enables the create button.
                Text(
                    text = "5 Zusatzpunkte verteilen",
                    color = if (remaining == 0) colors.success else colors.accent,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Noch zu vergeben: $remaining",
                    color = colors.muted,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
                )
                // One row per definition, in list order, each with minus, current value and plus.
                attributeDefinitions.forEach { definition ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = definition.label,
                            color = colors.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.weight(1f)
                        )
                        // Enabled for any value other than 1, so an attribute can drop below
                        // BasePoints and hand its points back to the pool; coerceAtLeast(1) holds
                        // the floor even if the value were already 1.
                        PixelIconButton(
                            colors = colors,
                            icon = PixelIcon.Minus,
                            contentDescription = "Attribut senken",
                            size = 40,
                            iconSize = 30,
                            enabled = values[definition.key] != 1,
                            cornerRadius = 18.dp,
                            onClick = {
                                values[definition.key] =
                                    ((values[definition.key] ?: BasePoints) - 1).coerceAtLeast(1)
                            }
                        )
                        Text(
                            text = (values[definition.key] ?: BasePoints).toString(),
                            color = colors.accent,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .width(44.dp)
                                .padding(horizontal = 8.dp),
                            textAlign = TextAlign.Center
                        )
                        // Needs a free point and a value below 10; because the button disappears
                        // at remaining 0, spentExtra can never exceed 5.
                        PixelIconButton(
                            colors = colors,
                            icon = PixelIcon.Plus,
                            contentDescription = "Attribut erhöhen",
                            size = 40,
                            iconSize = 30,
                            enabled = remaining > 0 && values[definition.key] != 10,
                            cornerRadius = 18.dp,
                            onClick = {
                                values[definition.key] =
                                    ((values[definition.key] ?: BasePoints) + 1).coerceAtMost(10)
                            }
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Enabled only with a name that is not just whitespace and with all points spent; a name
        // of only spaces keeps it disabled.
        Button(
            onClick = { onCreate(name, Attributes.from(values)) },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = name.trim().isNotEmpty() && remaining == 0,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.accentInk
            )
        ) {
            Text(
                text = "Zum ersten Wurf",
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * The art for these icons is missing: each sign stands as its word on a plain button.
 */
enum class PixelIcon(val sign: String) {
    /**
     * Each sign is drawn as bold text by PixelIconButton at 60% of iconSize.
     */
    Minus("\u2212"),
    Plus("+"),
}

// A solid rounded square whose colour shows whether it can be pressed.
@Composable
private fun PixelIconButton(
    colors: AppPalette,
    icon: PixelIcon,
    contentDescription: String,
    size: Int,
    iconSize: Int,
    enabled: Boolean,
    cornerRadius: Dp,
    onClick: () -> Unit,
) {
    // Modifier order matters: clip comes before background and clickable, so both the fill and the
    // press ripple stay inside the rounded corners. The semantics entry gives screen readers the
    // description instead of the bare sign.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape(cornerRadius))
            .background(if (enabled) colors.accentStrong else colors.line)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // Font size follows iconSize: 30 × 0.6 gives 18.sp, the size used by both buttons on the
        // new-game screen.
        Text(
            icon.sign,
            color = if (enabled) colors.accentInk else colors.muted,
            fontSize = (iconSize * 0.6f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Attribute section of the new-game screen: the name field, the remaining-points line
// and one allocator row per attribute, followed by the reset button.

@Composable
fun BoxScope.NewGameAttributesSection(colors: AppPalette, name: MutableState<String>, remaining: Int, values: SnapshotStateMap<String, Int>) {
    // Lays out the heading, the name field, the points line, one allocator row per attribute and
    // the reset button, spaced 12.dp apart.
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Landstreicher", color = colors.accent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Input longer than 24 characters, typed or pasted, is cut to its first 24 characters
        // before it is stored.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it.take(24) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Grundattribute", color = colors.text, fontWeight = FontWeight.SemiBold)
            // The free-points count switches to the accent colour once remaining is 0.
            Text("$remaining Punkte frei", color = if (remaining == 0) colors.accent else colors.muted)
        }
        // These rows have only a plus button and no upper bound; every row shares the same
        // canIncrease, taken from the caller's remaining.
        attributeDefinitions.forEach { attribute ->
            AttributeAllocatorRow(
                label = attribute.label,
                value = values[attribute.key] ?: BasePoints,
                canIncrease = remaining > 0,
                onIncrease = { values[attribute.key] = (values[attribute.key] ?: BasePoints) + 1 }
            )
        }
        // Writes BasePoints back into every key, so the map's sum returns to 7 × 5 = 35.
        OutlinedButton(onClick = { attributeDefinitions.forEach { values[it.key] = BasePoints } }, modifier = Modifier.fillMaxWidth()) {
            Text("Zurücksetzen")
        }
    }
}

/**
 * Builds Attributes positionally in the order of attributeDefinitions; getValue throws
 * NoSuchElementException if any of the seven keys is missing from the map.
 */
private fun NewGameAttributesCreate(onCreate: (String, Attributes) -> Unit, values: SnapshotStateMap<String, Int>, name: MutableState<String>) {
    onCreate(
        name.value,
        Attributes(
            values.getValue("strength"),
            values.getValue("dexterity"),
            values.getValue("toughness"),
            values.getValue("perception"),
            values.getValue("intellect"),
            values.getValue("willpower"),
            values.getValue("presence")
        )
    )
}

@Composable
private fun AttributeAllocatorRow(
    label: String,
    value: Int,
    canIncrease: Boolean,
    onIncrease: () -> Unit,
) {
    val colors = WellerelTheme.colors
    // A label that takes the free width, the bold current value, and a 44.dp plus button whose
    // enabled state comes entirely from the caller.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, modifier = Modifier.weight(1f), color = colors.text, fontSize = 15.sp)
        Text(
            text = value.toString(),
            color = colors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(12.dp))
        Button(
            onClick = onIncrease,
            enabled = canIncrease,
            modifier = Modifier.size(44.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accentStrong,
                contentColor = colors.accentInk,
            ),
            contentPadding = ButtonDefaults.ContentPadding,
        ) { Text("+", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
fun GameApp(
    uiState: AppUiState,
    onStartGathering: () -> Unit,
    onTick: () -> Unit,
    onDismissResult: () -> Unit,
    onSelectSkin: (SkinId) -> Unit,
    onSelectEffect: (SurfaceEffect) -> Unit,
    onDeleteSave: () -> Unit,
) {
    // MainActivity only calls GameApp when game is non-null; requireNotNull throws
    // IllegalArgumentException if that ever stops holding.
    val game = requireNotNull(uiState.game)
    // Both flags live in GameApp, so the chosen tab survives opening and closing settings.
    var selectedTab by remember { mutableStateOf(GameTab.HOME) }
    var showSettings by remember { mutableStateOf(false) }
    // Drive the simulation only while an activity is in progress. The loop restarts when
    // the activity's endsAt changes and stops itself once nothing is active.
    val activityEndsAt = game.activeActivity?.endsAt
    // The loop's condition reads the game captured when the effect launched. It ends when the key
    // changes: a new or cleared endsAt cancels this loop, and the relaunched effect exits at once
    // if no activity remains.
    LaunchedEffect(activityEndsAt) {
        while (game.activeActivity != null) {
            onTick()
            delay(1_000L)
        }
    }
    // When a result arrives, switch back to the home tab.
    val pendingResult = game.pendingResult
    // Keyed on the result itself, so a new result jumps to HOME once, and the user can still
    // change tabs afterwards while it stays pending.
    LaunchedEffect(pendingResult) {
        if (game.pendingResult != null) selectedTab = GameTab.HOME
    }
    // Both effects above are declared before this early return, so ticking and the result check
    // keep running while settings are open; only the Scaffold and its header and bottom bar leave
    // composition.
    if (showSettings) {
        SettingsScreen(
            game = game,
            onDismiss = { showSettings = false },
            onSelectSkin = onSelectSkin,
            onSelectEffect = onSelectEffect,
            onDeleteSave = onDeleteSave,
        )
        return
    }
    // A transparent container lets the GothicBackground drawn in MainActivity show through behind
    // every tab.
    Scaffold(
        topBar = {
            AppHeader(
                game.surfaceEffect,
                onOpenSettings = { showSettings = true },
            )
        },
        bottomBar = { BottomNavigation(game.surfaceEffect, selected = selectedTab, onSelect = { selectedTab = it }) },
        containerColor = Color.Transparent,
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Each tab maps to one screen; HOME also receives callbacks that switch to other tabs.
            when (selectedTab) {
                GameTab.HOME -> HomeScreen(
                    game,
                    uiState.now,
                    onStartGathering,
                    onDismissResult,
                    onOpenVillage = { selectedTab = GameTab.VILLAGE },
                    onOpenMap = { selectedTab = GameTab.MAP },
                    onOpenCharacter = { selectedTab = GameTab.CHARACTER },
                )
                // Village and map share one screen that shows only the tab's label.
                GameTab.VILLAGE, GameTab.MAP -> PlaceholderScreen(selectedTab.label)
                GameTab.INVENTORY -> InventoryScreen(game)
                GameTab.CHARACTER -> CharacterScreen(game)
            }
        }
    }
}

/**
 * Variant taking an explicit palette: a full-width panel with a fixed translucent fill and a 1.dp
 * border in the palette's line colour, holding the same tabs.
 */
@Composable
private fun BottomNavigation(selected: GameTab, onSelect: (GameTab) -> Unit, colors: AppPalette) {
    EffectSurface(
        SurfaceEffect.NONE,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xF80B1111))
            .border(1.dp, colors.line)
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        NavigationTabs(selected, colors, onSelect)
    }
}

@Composable
private fun NavigationTabs(selected: GameTab, colors: AppPalette, onSelect: (GameTab) -> Unit) {
    // Each tab gets weight 1f and so an equal share of the width; fillMaxSize lets the row take
    // the height its container gives it.
    Row(modifier = Modifier.fillMaxSize().padding(horizontal = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        // Tabs appear in GameTab declaration order; the selected one gets the raised background
        // and full text colour.
        GameTab.entries.forEach { tab ->
            val active = tab == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(vertical = 6.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(if (active) colors.raised else Color.Transparent)
                    .clickable { onSelect(tab) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    tab.label,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    color = if (active) colors.text else colors.muted,
                    fontFamily = FontFamily.Serif,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun HomeScreen(
    game: GameState,
    now: Long,
    onStartGathering: () -> Unit,
    onAcceptResult: () -> Unit,
    onOpenVillage: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenCharacter: () -> Unit,
) {
    val colors = WellerelTheme.colors
    // Home content scrolls as a lazy list of at most two items spaced 12.dp apart.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { HomeStatusItem(game = game, onAcceptResult = onAcceptResult) }
        // The action entries are only offered while no result is waiting to be accepted
        if (game.pendingResult == null) {
            // Passes the current time through so the gathering button can show a countdown.
            item { HomeActionsItem(game = game, onStartGathering = onStartGathering, onOpenVillage = onOpenVillage, onOpenMap = onOpenMap, onOpenCharacter = onOpenCharacter, colors = colors, now = now) }
        }
    }
}

/**
 * Shared by the whole process; as a snapshot map, composables that read an entry recompose when it
 * changes, and nullable values let a key be present with a null bitmap.
 */
val svgIconCache = mutableStateMapOf<String, ImageBitmap?>()

/**
 * Player name, level, a gathering marker and four compact stats, drawn in the game's surface
 * effect.
 */
@Composable
private fun StatusCard(game: GameState) {
    val colors = WellerelTheme.colors
    EffectSurface(
        game.surfaceEffect,
        Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        game.player.name,
                        color = colors.text,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Landstreicher · Stufe ${game.player.level}",
                        color = colors.muted,
                        fontSize = 14.sp,
                    )
                }
                // The marker is shown only while an activity is active; the activity's contents
                // are not used.
                game.activeActivity?.let {
                    Text(
                        "AM SAMMELN",
                        color = colors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            HorizontalDivider(color = colors.line)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Current and maximum values are shown as "current/max" for hit points and food.
                CompactStat("LP", "${game.player.hp}/${game.player.maxHp}")
                CompactStat("Gold", game.player.gold.toString())
                CompactStat("Nahrung", "${game.player.food}/${game.player.maxFood}")
                CompactStat("Sammeln", game.player.gathering.toString())
            }
        }
    }
}

@Composable
private fun CompactStat(label: String, value: String) {
    val colors = WellerelTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(label, color = colors.muted, fontSize = 12.sp)
    }
}

/**
 * Large rounded button rendered through EffectSurface so it carries the game's chosen effect.
 */
@Composable
private fun ActionButton(text: String, enabled: Boolean, effect: SurfaceEffect, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    // Clipping before clickable keeps the ripple inside the 25.dp corners; when disabled, taps are
    // ignored and the text below turns muted.
    EffectSurface(
        effect = effect,
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(enabled = enabled, onClick = onClick),
        baseColor = colors.raised,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                text,
                color = if (enabled) colors.text else colors.muted,
                fontFamily = FontFamily.Serif,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Formats a duration as mm:ss, rounding up to whole seconds and never going below zero.
private fun formatRemaining(milliseconds: Long): String {
    // Rounds up, so 61,500 ms becomes 62 s and 1 ms becomes 1 s; a negative duration becomes 0.
    val seconds = ceil(milliseconds / 1000.0).toLong().coerceAtLeast(0)
    // Minutes are not capped at 59: 62 s gives "01:02", 6,000 s gives "100:00", since %02d only
    // pads.
    return "%02d:%02d".format(seconds / 60, seconds % 60)
}

@Composable
private fun InventoryScreen(game: GameState) {
    val colors = WellerelTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(18.dp)
    ) {
        ScreenTitle("Inventar", "Gesammelte Gegenstände")
        Spacer(Modifier.height(18.dp))
        // Only exactly zero counts as empty; any other count shows the berry row.
        if (game.player.berries == 0) {
            EmptyState("Noch nichts gesammelt.")
        } else {
            EffectSurface(effect = game.surfaceEffect, modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BerryIcon()
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text("Waldbeeren", color = colors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text("Nahrung / Sammelgut", color = colors.muted, fontSize = 13.sp)
                    }
                    // Count shown with a multiplication sign, e.g. "×12".
                    Text("×${game.player.berries}", color = colors.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun BerryIcon() {
    // Draws three equal berries and a stem at fixed fractions of the 34.dp canvas; the berry
    // radius is 18% of the shorter side, and the stem width is in pixels, not dp.
    val accent = WellerelTheme.colors.accent
    Canvas(Modifier.size(34.dp)) {
        val r = size.minDimension * 0.18f
        drawCircle(accent, radius = r, center = Offset(size.width * 0.35f, size.height * 0.58f))
        drawCircle(accent, radius = r, center = Offset(size.width * 0.63f, size.height * 0.45f))
        drawCircle(accent, radius = r, center = Offset(size.width * 0.70f, size.height * 0.74f))
        // The stem uses a fixed colour, not one from the palette.
        drawLine(Color(0xFF7EE787), Offset(size.width * 0.59f, size.height * 0.28f), Offset(size.width * 0.72f, size.height * 0.18f), strokeWidth = 3.5f, cap = StrokeCap.Round)
    }
}

// Three berries of fading alpha and a stem, placed relative to the canvas size.
private fun DrawScope.berryIcon(accent: Color) {
    // Radius is 17% of the canvas's shorter side; the three centres form a small triangle with the
    // top berry at 38% height.
    val radius = size.minDimension * 0.17f
    drawCircle(accent, radius, Offset(size.width * 0.38f, size.height * 0.58f))
    drawCircle(accent.copy(alpha = 0.82f), radius, Offset(size.width * 0.62f, size.height * 0.58f))
    drawCircle(accent.copy(alpha = 0.68f), radius, Offset(size.width * 0.5f, size.height * 0.38f))
    drawLine(
        accent.copy(alpha = 0.7f),
        Offset(size.width * 0.5f, size.height * 0.24f),
        Offset(size.width * 0.64f, size.height * 0.08f),
        strokeWidth = 3f
    )
}

@Composable
private fun CharacterScreen(game: GameState) {
    // These labels repeat attributeDefinitions' labels in the same order and are read from the
    // stored Attributes, not from any map.
    val p = game.player
    val rows = listOf(
        "Stärke" to p.attributes.strength,
        "Geschick" to p.attributes.dexterity,
        "Zähigkeit" to p.attributes.toughness,
        "Wahrnehmung" to p.attributes.perception,
        "Verstand" to p.attributes.intellect,
        "Willenskraft" to p.attributes.willpower,
        "Auftreten" to p.attributes.presence
    )
    // Title, vital stats, picture and attribute list as four lazy items spaced 16.dp apart.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { ScreenTitle(p.name, "Landstreicher · Stufe ${p.level}") }
        item {
            EffectSurface(
                effect = game.surfaceEffect,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    LabeledValue("LP", "${p.hp}/${p.maxHp}")
                    LabeledValue("Gold", p.gold.toString())
                    LabeledValue("Nahrung", "${p.food}/${p.maxFood}")
                    LabeledValue("Sammeln", p.gathering.toString())
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The picture gets a fixed 350 × 532.dp box and scales to fit inside it.
                CharacterPreview(
                    modifier = Modifier
                        .width(350.dp)
                        .height(532.dp)
                )
            }
        }
        item {
            EffectSurface(
                effect = game.surfaceEffect,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // One row per attribute, value shown as plain number.
                    rows.forEach { (name, value) -> LabeledValue(name, value.toString()) }
                }
            }
        }
    }
}

// The character's picture, the one place that shows the full drawing.
@Composable
private fun CharacterPreview(modifier: Modifier) {
    // Full drawing of the character, scaled to fit whatever size the caller's modifier sets.
    Image(
        painter = painterResource(R.drawable.landstreicher),
        contentDescription = "Landstreicher",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

// Character stat rows inside the effect surface, separated by dividers.
@Composable
private fun BoxScope.CharacterScreen(rows: List<Pair<String, Int>>) {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
    ) {
        // Dividers go between rows only, never after the last: seven rows get six dividers, and an
        // empty list draws nothing.
        rows.forEachIndexed { index, (label, value) ->
            LabeledValue(label, value.toString())
            if (index < rows.lastIndex) {
                HorizontalDivider(color = WellerelTheme.colors.line)
            }
        }
    }
}

/**
 * Label on the left in muted colour, value on the right in semibold text colour.
 */
@Composable
private fun LabeledValue(label: String, value: String) {
    val colors = WellerelTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = colors.muted, fontSize = 15.sp)
        Text(
            value,
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun PlaceholderScreen(title: String) {
    // Shared screen for tabs with no content yet: the given title, a fixed subtitle and an
    // empty-state message.
    Column(Modifier.fillMaxSize().padding(18.dp)) {
        ScreenTitle(title, "Sp\u00e4terer Bereich")
        Spacer(Modifier.height(20.dp))
        EmptyState("Noch nicht verf\u00fcgbar")
    }
}

@Composable
private fun ScreenTitle(title: String, subtitle: String) {
    val colors = WellerelTheme.colors
    // Emits two Texts without a wrapper, so their arrangement depends on the caller's layout; the
    // Column and lazy items that use it stack them vertically.
    Text(
        title,
        color = colors.text,
        fontSize = 25.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif,
    )
    Text(subtitle, color = colors.muted, fontSize = 14.sp)
}

@Composable
private fun EmptyState(text: String) {
    val colors = WellerelTheme.colors
    // Fixed 150.dp-tall box with the message centred.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = colors.muted, fontSize = 15.sp)
    }
}

@Composable
private fun GatheringResultCard(
    result: ActivityResult,
    effect: SurfaceEffect,
    onAccept: () -> Unit,
) {
    val colors = WellerelTheme.colors
    // Three variants with indices 0..2; the clamp below picks the text, so textVariant 5 shows the
    // last message and -1 the first.
    val messageVariants = listOf(
        "Du bist durch den Wald gegangen und hast zwischen den Sträuchern ein paar reife Waldbeeren gefunden. Dabei ist nichts weiter passiert.",
        "Du hast unter feuchtem Laub und dichtem Geäst einen kleinen Bestand reifer Waldbeeren entdeckt. Der Wald blieb ruhig und du konntest ungestört sammeln.",
        "Am Rand eines stillen Waldpfads hast du einige dunkle Waldbeeren gesammelt. Auf deinem Weg ist dir nichts Ungewöhnliches begegnet.",
    )
    // Variante nach textVariant wählen, auf gültige Indizes begrenzt
    val successMessage = messageVariants[result.textVariant.coerceIn(messageVariants.indices)]
    EffectSurface(effect, modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Sammeln abgeschlossen",
                color = colors.text,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Serif,
            )
            Text(
                successMessage,
                color = colors.text,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            )
            Text(
                "Du hast dazugelernt und bist etwas besser im Sammeln geworden.",
                color = colors.text,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            )
            HorizontalDivider(color = colors.line)
            Text(
                "GEFUNDENE GEGENSTÄNDE",
                color = colors.muted,
                fontSize = 12.sp,
                letterSpacing = 1.2.sp,
            )
            // The number of berries comes straight from the result, e.g. "3× Waldbeeren".
            Text(
                "${result.berries}× Waldbeeren",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "VERBESSERTE FÄHIGKEITEN",
                color = colors.muted,
                fontSize = 12.sp,
                letterSpacing = 1.2.sp,
            )
            // Shown as a signed gain, e.g. "Sammeln +1".
            Text(
                "Sammeln +${result.gatheringIncrease}",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            // Always enabled; accepting calls the dismiss callback, and once pendingResult is
            // cleared the home screen shows the status card and action buttons again.
            ActionButton("Akzeptieren", enabled = true, effect = effect, onClick = onAccept)
        }
    }
}

/**
 * Adds one lazy item with the explanatory text, coloured from the palette passed in.
 */
private fun LazyListScope.settingsDescriptionItem(colors: AppPalette) {
    item {
        Text(
            text = "Farben und Material sind unabhängig voneinander. Helle Skins verwenden dunkle Schrift, dunkle Skins helle Schrift.",
            color = colors.muted,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * The confirmation flag is owned by SettingsScreen and only toggled here, so the item itself holds
 * no state.
 */
private fun LazyListScope.settingsDeleteItem(
    colors: AppPalette,
    game: GameState,
    confirmDelete: MutableState<Boolean>,
    onDeleteSave: () -> Unit
) {
    item {
        // Extra space that separates the delete area from the effect list above it.
        Spacer(Modifier.height(14.dp))
        // The delete button is replaced by an inline confirmation until it is confirmed or cancelled.
        if (!confirmDelete.value) {
            OutlinedButton(
                onClick = { confirmDelete.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.danger)
            ) { Text("Speicher löschen") }
        } else {
            EffectSurface(
                game.surfaceEffect,
                Modifier.fillMaxWidth(),
                baseColor = colors.raised
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Spielstand wirklich löschen?", color = colors.text, fontWeight = FontWeight.SemiBold)
                    Text("Charakter, Inventar und Fortschritt werden dauerhaft entfernt.", color = colors.muted, fontSize = 14.sp)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancel only resets the flag, which brings back the plain delete button.
                        OutlinedButton(onClick = { confirmDelete.value = false }, modifier = Modifier.weight(1f)) { Text("Abbrechen") }
                        // Deleting calls the callback directly and leaves confirmDelete as it is.
                        Button(
                            onClick = onDeleteSave,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.danger, contentColor = Color.White)
                        ) { Text("Löschen") }
                    }
                }
            }
        }
    }
}

/**
 * This reads its colour from WellerelTheme instead of taking an AppPalette parameter like the
 * list items above.
 */
@Composable
private fun SettingHeading(text: String) {
    Text(text, color = WellerelTheme.colors.muted, fontSize = 13.sp, letterSpacing = 1.1.sp)
}

@Composable
private fun ThemeChoice(skin: SkinId, selected: Boolean, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    // The row's swatch uses the previewed skin's palette, while the row's text and selection
    // styling use the currently active theme.
    val preview = paletteFor(skin)
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(
                if (selected) colors.raised else Color.Transparent,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A filled disc in the previewed skin's app colour, a smaller accent dot at the lower
        // right (radius 25% of the shorter side), and an outline ring.
        Canvas(Modifier.size(30.dp)) {
            drawCircle(preview.appStart)
            drawCircle(preview.accent, size.minDimension * 0.25f, Offset(size.width * 0.7f, size.height * 0.7f))
            // The ring marks the selection: accent colour at 3.5 px when selected, line colour at
            // 2 px otherwise.
            drawCircle(
                if (selected) {
                    colors.accent
                } else {
                    colors.line
                },
                style = Stroke(if (selected) 3.5f else 2f),
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(skin.label, Modifier.weight(1f), color = colors.text, fontSize = 15.sp)
        if (selected) {
            Text(
                text = "AKTIV",
                color = colors.accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun EffectChoice(effect: SurfaceEffect, selected: Boolean, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    // Used as an expression, so this when must list every SurfaceEffect; adding an entry to the
    // enum fails compilation here until it gets a description.
    val description = when (effect) {
        SurfaceEffect.NONE -> "Ruhige, unveränderte Flächen"
        SurfaceEffect.METALLIC -> "Langsam wanderndes Metalllicht"
        SurfaceEffect.METALLIC_BORDER -> "Mehrfarbig reflektierender Metallrand"
        SurfaceEffect.PEARL -> "Sanft wechselnder Perlmuttschimmer"
        SurfaceEffect.SOFT_GLOW -> "Theme-Fläche pulsiert bis in weißes Licht"
        SurfaceEffect.BORDER_GLOW -> "Theme-Rand atmet von Akzentfarbe bis Weiß"
        SurfaceEffect.HOLO_FOIL -> "Spektrale Folie mit wanderndem Holo-Licht"
        SurfaceEffect.AURORA -> "Fließende Lichtbänder in Cyan und Violett"
        SurfaceEffect.LIQUID_LIGHT -> "Bewegte Lichtbrechung wie auf Wasser"
        SurfaceEffect.PRISMATIC_BORDER -> "Wanderndes Spektrum entlang des ganzen Randes"
        SurfaceEffect.FROSTED_GLASS -> "Transluzente, vereiste Glasfläche"
    }
    // Each card is drawn with its own effect, so the list previews every effect regardless of the
    // one currently chosen.
    EffectSurface(
        effect = effect,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
            .clickable(onClick = onClick),
        baseColor = if (selected) colors.raised else colors.surface
    ) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 72.dp).padding(16.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(effect.label, color = colors.text, fontWeight = FontWeight.SemiBold)
                Text(description, color = colors.muted, fontSize = 12.sp)
            }
            // Marks the effect that is currently active.
            if (selected) Text("AN", color = colors.accent, fontWeight = FontWeight.Bold)
        }
    }
}

// Content of one effect choice card, drawn inside its surface box.
@Composable
private fun BoxScope.EffectChoiceContent(selected: Boolean, colors: AppPalette, effect: SurfaceEffect, description: String) {
    // Label and description on the left, a marker for the active choice on the right.
    Row(Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(effect.label, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(description, color = colors.muted, fontSize = 12.sp)
        }
        if (selected) Text("AKTIV", color = colors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun AppHeader(effect: SurfaceEffect, onOpenSettings: () -> Unit) {
    val colors = WellerelTheme.colors
    // Starts with the time at first composition, so the header never appears empty before the
    // loop's first run.
    var clock by remember { mutableStateOf(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))) }
    // Refreshes the header clock every 30 seconds.
    LaunchedEffect(Unit) {
        // With a 30-second step the display can trail a minute change by up to 30 s: started at
        // 12:00:45, it switches to 12:01 at 12:01:15. The loop is cancelled whenever the header
        // leaves composition.
        while (true) {
            clock = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
            delay(30_000)
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(68.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clock and the settings link both take weight 1f, so the title panel between them
        // stays centred.
        Text(
            clock,
            Modifier.weight(1f),
            color = colors.text,
            fontSize = 16.sp,
            fontFamily = FontFamily.Serif,
        )
        // The title panel uses the game's surface effect at a 22.dp corner radius.
        EffectSurface(effect, radius = 22.dp, baseColor = colors.raised) {
            Text(
                "Wellerel",
                Modifier.padding(horizontal = 26.dp, vertical = 9.dp),
                color = colors.text,
                fontSize = 18.sp,
                fontFamily = FontFamily.Serif,
                letterSpacing = 1.1.sp,
            )
        }
        // The whole right-hand text area is the tap target that opens settings.
        Text(
            "Anpassen",
            Modifier
                .weight(1f)
                .clickable(onClick = onOpenSettings),
            color = colors.muted,
            fontSize = 14.sp,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Variant used by GameApp: a floating 66.dp bar with 24.dp corners in the header colour, drawn
 * with the game's effect and inset from the navigation bar.
 */
@Composable
private fun BottomNavigation(
    effect: SurfaceEffect,
    selected: GameTab,
    onSelect: (GameTab) -> Unit,
) {
    val colors = WellerelTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        EffectSurface(
            effect,
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp),
            radius = 24.dp,
            baseColor = colors.header,
        ) {
            NavigationTabs(selected, colors, onSelect)
        }
    }
}

// The two lazy item bodies of the home screen:
// the status or gathering result block under the cutout, and the column of action buttons.

@Composable
private fun LazyItemScope.HomeStatusItem(game: GameState, onAcceptResult: () -> Unit) {
    // Taller box when a gathering result card has to fit below the cutout
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (game.pendingResult == null) 390.dp else 530.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Drawn first, so the card added below in the same Box is painted over the lower part of
        // the cutout.
        Image(
            painter = painterResource(R.drawable.landstreicher_cutout),
            contentDescription = "Landstreicher",
            modifier = Modifier
                .height(350.dp)
                .fillMaxWidth(0.94f),
            contentScale = ContentScale.Fit,
        )
        // The status card and the result card both anchor at the bottom of the box; only one of
        // them is shown at a time.
        if (game.pendingResult == null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            ) {
                StatusCard(game)
            }
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            ) {
                GatheringResultCard(game.pendingResult, game.surfaceEffect, onAcceptResult)
            }
        }
    }
}

@Composable
private fun LazyItemScope.HomeActionsItem(
    game: GameState,
    onStartGathering: () -> Unit,
    onOpenVillage: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenCharacter: () -> Unit,
    colors: AppPalette,
    now: Long,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A null activity means idle: the first button then offers to start gathering.
        val activeActivity = game.activeActivity
        // Clamped at 0, so between endsAt passing and the activity being cleared the label reads
        // 00:00 rather than a negative time. The countdown only advances as often as now is
        // refreshed.
        val remaining = activeActivity?.let { (it.endsAt - now).coerceAtLeast(0L) }
        // Disabled while an activity runs, so a second gathering cannot be started on top of the
        // first.
        ActionButton(
            if (remaining != null) "Du sammelst im Wald \u00b7 " + formatRemaining(remaining)
            else "Im Wald sammeln \u00b7 1 Minute",
            activeActivity == null,
            game.surfaceEffect,
            onStartGathering,
        )
        // Navigation buttons are always enabled and only switch tabs.
        ActionButton("Ins Dorf gehen", true, game.surfaceEffect, onOpenVillage)
        ActionButton("Karte ansehen", true, game.surfaceEffect, onOpenMap)
        ActionButton("Charakter ansehen", true, game.surfaceEffect, onOpenCharacter)
        // Extra hint shown only while gathering is in progress.
        if (activeActivity != null) {
            Text(
                text = "Du sammelst im Wald. Du kannst die App schlie\u00dfen und sp\u00e4ter zur\u00fcckkehren.",
                color = colors.muted,
                fontSize = 14.sp,
            )
        }
    }
}

@Composable
private fun SettingsScreen(
    game: GameState, onDismiss: () -> Unit,
    onSelectSkin: (SkinId) -> Unit, onSelectEffect: (SurfaceEffect) -> Unit, onDeleteSave: () -> Unit,
) {
    // Held here rather than inside settingsDeleteItem, so the pending confirmation is not lost when
    // that lazy item scrolls off screen and leaves composition. It still resets to false whenever
    // this screen itself leaves composition.
    val confirmDelete = remember { mutableStateOf(false) }
    // Read once here and passed to the list items that take a palette parameter.
    val colors = WellerelTheme.colors
    // The header row stays fixed while the list below scrolls, because the list takes the
    // remaining height through weight(1f).
    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Oberfläche", Modifier.weight(1f), color = colors.text, fontFamily = FontFamily.Serif, fontSize = 25.sp)
            TextButton(onDismiss) { Text("Fertig", color = WellerelTheme.colors.text, fontFamily = FontFamily.Serif) }
        }
        HorizontalDivider(color = colors.line)
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                SettingHeading(
                    "Stimmung",
                )
            }
            settingsDescriptionItem(colors)
            // Dark skins are listed first, the light ones follow under their own label.
            items(
                SkinId.entries
                    .filter { paletteFor(it).isDark },
            ) { skin -> ThemeChoice(skin, skin == game.skin) { onSelectSkin(skin) } }

            item { SettingHeading("Held in der Stube") }

            // The isDark filter splits the skins into two lists, so each SkinId appears in exactly
            // one of them.
            items(
                SkinId.entries.filter { !paletteFor(it).isDark },
            ) { skin -> ThemeChoice(skin, skin == game.skin) { onSelectSkin(skin) } }

            item {
                SettingHeading(
                    "Effekt",
                )
            }
            // Every SurfaceEffect gets a card, in declaration order; tapping one calls
            // onSelectEffect with it.
            items(
                SurfaceEffect.entries,
            ) { effect -> EffectChoice(effect, effect == game.surfaceEffect) { onSelectEffect(effect) } }

            // The delete area comes last, after all skin and effect choices.
            settingsDeleteItem(
                colors = colors,
                game = game,
                confirmDelete = confirmDelete,
                onDeleteSave = onDeleteSave,
            )
        }
    }
}
