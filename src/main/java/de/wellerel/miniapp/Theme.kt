/*
 * Builds one color palette per skin and the composables that paint themed, optionally animated
 * cards and screen backgrounds. paletteFor turns a SkinId into an AppPalette through a dark or a
 * light builder. WellerelMaterialTheme publishes that palette through LocalAppPalette and maps it
 * onto a Material 3 color scheme. EffectSurface and GothicBackground read the theme colors and get
 * a phase between 0 and 1 from effectPhase. That phase drives their gradient brushes, shadow,
 * border, Canvas decorations and, on API 33 and later, an AGSL shader layer. Callers therefore
 * need a WellerelMaterialTheme above them to get the chosen skin rather than the composition-local
 * default.
 */
package de.wellerel.miniapp

import android.graphics.Color as AndroidColor
import android.graphics.RuntimeShader
import android.os.Build
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default applies only where no theme provider encloses the caller; WellerelMaterialTheme
 * overrides it with the chosen skin.
 */
internal val LocalAppPalette = staticCompositionLocalOf { paletteFor(SkinId.MARA_ROSE) }

/**
 * Shared builder for every dark skin. Only the background, surface, line and accent tones vary per
 * skin. Text is fixed to white and muted text to white at 66% alpha, and success and danger use
 * one fixed pair for all dark skins. accentInk, the content color on accent fills, defaults to
 * black unless a skin passes its own.
 */
private fun darkPalette(
    appStart: Long,
    appEnd: Long,
    surface: Long,
    raised: Long,
    header: Long,
    line: Long,
    accent: Long,
    accentStrong: Long,
    accentInk: Long = 0xFF000000,
) = AppPalette(
    isDark = true,
    appStart = Color(appStart),
    appEnd = Color(appEnd),
    surface = Color(surface),
    raised = Color(raised),
    header = Color(header),
    line = Color(line),
    text = Color.White,
    muted = Color.White.copy(alpha = 0.66f),
    accent = Color(accent),
    accentStrong = Color(accentStrong),
    accentInk = Color(accentInk),
    success = Color(0xFF84CEA4),
    danger = Color(0xFFEE9B9B),
)

/**
 * Light counterpart of darkPalette. Unlike the dark builder it takes no line color: the divider is
 * always black at lineAlpha (0.14 unless overridden). Text is black and muted text is black at 62%
 * alpha. Parameter order matters because several light skins pass their colors positionally.
 */
private fun lightPalette(
    appStart: Long,
    appEnd: Long,
    surface: Long,
    raised: Long,
    header: Long,
    accent: Long,
    accentStrong: Long,
    accentInk: Long = 0xFF000000,
    lineAlpha: Float = 0.14f,
) = AppPalette(
    isDark = false,
    appStart = Color(appStart),
    appEnd = Color(appEnd),
    surface = Color(surface),
    raised = Color(raised),
    header = Color(header),
    line = Color.Black.copy(alpha = lineAlpha),
    text = Color.Black,
    muted = Color.Black.copy(alpha = 0.62f),
    accent = Color(accent),
    accentStrong = Color(accentStrong),
    accentInk = Color(accentInk),
    success = Color(0xFF347952),
    danger = Color(0xFFA43F49),
)


/**
 * Exhaustive mapping from skin to palette. Because `when` covers each SkinId without an else
 * branch, adding a skin to the enum fails compilation here until it gets a palette. The first
 * eight skins use the dark builder and the remaining eleven use the light builder, which decides
 * isDark and hence the Material scheme chosen later.
 */
fun paletteFor(skin: SkinId): AppPalette = when (skin) {
    SkinId.MARA_ROSE -> darkPalette(
        appStart = 0xFF21151D,
        appEnd = 0xFF0E0B0E,
        surface = 0xF72B2027,
        raised = 0xFF382A33,
        header = 0xFA2A1E27,
        line = 0x24FFEAF4,
        accent = 0xFFF0A9C7,
        accentStrong = 0xFFE582AD,
        accentInk = 0xFF2C111D,
    )
    SkinId.OLED_BLACK -> darkPalette(
        appStart = 0xFF000000,
        appEnd = 0xFF000000,
        surface = 0xFF050505,
        raised = 0xFF111111,
        header = 0xFF050505,
        line = 0x1FFFFFFF,
        accent = 0xFFF2B2CC,
        accentStrong = 0xFFDB7CA4,
    )
    SkinId.MIDNIGHT_BLUE -> darkPalette(
        appStart = 0xFF172A49,
        appEnd = 0xFF07101F,
        surface = 0xF70A1527,
        raised = 0xFF172943,
        header = 0xFA0C1B31,
        line = 0x24BED9FF,
        accent = 0xFF94C9FF,
        accentStrong = 0xFF5DA7E8,
    )
    SkinId.BURGUNDY -> darkPalette(
        appStart = 0xFF5A1C31,
        appEnd = 0xFF1B080F,
        surface = 0xF7300D19,
        raised = 0xFF4A1728,
        header = 0xFF3A1020,
        line = 0x24FFD7E3,
        accent = 0xFFFF9FBD,
        accentStrong = 0xFFE86B94,
    )
    SkinId.FOREST -> darkPalette(
        appStart = 0xFF244637,
        appEnd = 0xFF0D1712,
        surface = 0xF712231C,
        raised = 0xFF253D33,
        header = 0xFF172E25,
        line = 0x21D7F5E4,
        accent = 0xFF9AD6B2,
        accentStrong = 0xFF68B68A,
    )
    SkinId.WARM_AMBER -> darkPalette(
        appStart = 0xFF5A3A24,
        appEnd = 0xFF1B130E,
        surface = 0xF72B1F17,
        raised = 0xFF3D2C22,
        header = 0xFF35261E,
        line = 0x24FFE7C9,
        accent = 0xFFEFBD7D,
        accentStrong = 0xFFD79B55,
        accentInk = 0xFF2B1B0E,
    )
    SkinId.MIDNIGHT_VIOLET -> darkPalette(
        appStart = 0xFF382D62,
        appEnd = 0xFF120F22,
        surface = 0xF7191627,
        raised = 0xFF302A49,
        header = 0xFF24203A,
        line = 0x24E2DBFF,
        accent = 0xFFBCA9FF,
        accentStrong = 0xFF9781EB,
    )
    SkinId.LIGHT -> lightPalette(
        appStart = 0xFFF8EEF2,
        appEnd = 0xFFEAE4E8,
        surface = 0xFFFFFCFD,
        raised = 0xFFF5EDF1,
        header = 0xFFFFFAFB,
        accent = 0xFFBA527F,
        accentStrong = 0xFF96385F,
        accentInk = 0xFFFFFFFF,
    )
    SkinId.BLUSH -> lightPalette(
        appStart = 0xFFF4D3DF,
        appEnd = 0xFFEABECF,
        surface = 0xFFF8E2EA,
        raised = 0xFFEFCBD8,
        header = 0xFFF3D5E0,
        accent = 0xFFD98CA9,
        accentStrong = 0xFFC66F92,
    )
    // Positional call: the seven values bind in order to appStart, appEnd, surface, raised,
    // header, accent and accentStrong. accentInk and lineAlpha keep their defaults of black and
    // 0.14.
    SkinId.PASTEL_BLUE -> lightPalette(
        0xFFD9EFFC, 0xFFBDDFF2, 0xFFE4F2FA, 0xFFC9E4F3, 0xFFD7EBF7, 0xFF79AFD2, 0xFF5B96BD,
    )
    SkinId.LIGHT_LAVENDER -> lightPalette(
        0xFFEADFF7, 0xFFD8C8EC, 0xFFEEE5F7, 0xFFDDCFF0, 0xFFE7DAF4, 0xFFA28AC9, 0xFF8870B1,
    )
    SkinId.ROSE_CREAM -> lightPalette(
        0xFFF5E8D9, 0xFFE8D2CE, 0xFFF5E8E3, 0xFFE9D4D0, 0xFFF2E1DC, 0xFFB98082, 0xFF9D676C,
    )
    SkinId.PEACH -> lightPalette(
        0xFFF9DFCA, 0xFFF0C7AA, 0xFFF9E5D5, 0xFFF0D0BA, 0xFFF7DCC8, 0xFFDC956F, 0xFFC67953,
    )
    SkinId.PASTEL_SAGE -> lightPalette(
        0xFFDCEBDD, 0xFFC6DCCB, 0xFFE4EEE5, 0xFFCFE0D2, 0xFFDBE8DD, 0xFF83AA8D, 0xFF698F74,
    )
    SkinId.PEARL -> lightPalette(
        0xFFEEE8EB, 0xFFDCD4D9, 0xFFF0EBED, 0xFFDFD8DC, 0xFFEBE5E8, 0xFFA68F99, 0xFF8D747F,
    )
    SkinId.PASTEL_TURQUOISE -> lightPalette(
        0xFFD3EEEB, 0xFFB9DEDB, 0xFFDDF0EE, 0xFFC2E2DF, 0xFFD1EAE8, 0xFF66AAA7, 0xFF4B918E,
    )
    // Here an eighth positional value reaches accentInk, so this skin puts white content on its
    // accent. The named lineAlpha raises the divider alpha from 0.14 to 0.16.
    SkinId.DUSTY_ROSE -> lightPalette(
        0xFFE6CBD4, 0xFFCFACB8, 0xFFEAD5DC, 0xFFD8B9C3, 0xFFE2C9D1, 0xFFAE7184, 0xFF92586B,
        0xFFFFFFFF,
        lineAlpha = 0.16f,
    )
    SkinId.VANILLA -> lightPalette(
        0xFFF4E7BD, 0xFFE5D49C, 0xFFF3E9CB, 0xFFE6D7AA, 0xFFF0E3BD, 0xFFB49A67, 0xFF977C4C,
        lineAlpha = 0.15f,
    )
    SkinId.CHAMPAGNE_GOLD -> lightPalette(
        0xFFEDDFBD, 0xFFD8C18E, 0xFFEEE2C8, 0xFFDDC99E, 0xFFE9D9B7, 0xFFB88B43, 0xFF956C2F,
        lineAlpha = 0.17f,
    )
}

/**
 * Wraps content in both the app palette and a matching Material 3 scheme, so Material components
 * and code reading LocalAppPalette see the same skin. The palette is rebuilt from paletteFor on
 * each recomposition of this function.
 */
@Composable
fun WellerelMaterialTheme(skin: SkinId, content: @Composable () -> Unit) {
    val palette = paletteFor(skin)
    // Dark and light schemes swap the accent roles. Dark skins use the lighter accent as primary
    // and accentStrong as primaryContainer, while light skins use accentStrong as primary and
    // accent as the container. Background maps to appEnd, the far end of the screen gradient, and
    // outline maps to the palette's divider line.
    val colors = if (palette.isDark) {
        darkColorScheme(
            primary = palette.accent,
            onPrimary = palette.accentInk,
            primaryContainer = palette.accentStrong,
            background = palette.appEnd,
            onBackground = palette.text,
            surface = palette.surface,
            onSurface = palette.text,
            surfaceVariant = palette.raised,
            onSurfaceVariant = palette.muted,
            error = palette.danger,
            outline = palette.line,
        )
    } else {
        lightColorScheme(
            primary = palette.accentStrong,
            onPrimary = palette.accentInk,
            primaryContainer = palette.accent,
            background = palette.appEnd,
            onBackground = palette.text,
            surface = palette.surface,
            onSurface = palette.text,
            surfaceVariant = palette.raised,
            onSurfaceVariant = palette.muted,
            error = palette.danger,
            outline = palette.line,
        )
    }
    // Because LocalAppPalette is a staticCompositionLocalOf, changing the provided palette
    // recomposes everything inside this provider rather than only the readers.
    CompositionLocalProvider(LocalAppPalette provides palette) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}


/**
 * Returns the shared animation value for an effect. The nine listed effects get an infinite
 * transition that runs 0→1 and then back 1→0 with RepeatMode.Reverse, so one full cycle takes
 * twice the duration below. Every other effect gets a constant 0.5 and starts no animation.
 */
@Composable
private fun effectPhase(effect: SurfaceEffect): Float {
    if (
        effect !in setOf(
            SurfaceEffect.METALLIC,
            SurfaceEffect.METALLIC_BORDER,
            SurfaceEffect.PEARL,
            SurfaceEffect.SOFT_GLOW,
            SurfaceEffect.BORDER_GLOW,
            SurfaceEffect.HOLO_FOIL,
            SurfaceEffect.AURORA,
            SurfaceEffect.LIQUID_LIGHT,
            SurfaceEffect.PRISMATIC_BORDER,
        )
    ) {
        // Static effects sit at the midpoint. As a result, callers that use phase as a glow factor
        // get exactly half strength, for example lerp(accent, white, 0.5) for the glow color.
        return 0.5f
    }
    // Milliseconds for one 0→1 sweep. The glow effects pulse quickly (2.6 s and 2.8 s), while the
    // material effects drift slowly. PEARL has no branch here and falls to the 34 s else value.
    val duration = when (effect) {
        SurfaceEffect.SOFT_GLOW -> 2_600
        SurfaceEffect.BORDER_GLOW -> 2_800
        SurfaceEffect.METALLIC_BORDER -> 11_000
        SurfaceEffect.METALLIC -> 24_000
        SurfaceEffect.HOLO_FOIL -> 28_000
        SurfaceEffect.AURORA -> 18_000
        SurfaceEffect.LIQUID_LIGHT -> 15_000
        SurfaceEffect.PRISMATIC_BORDER -> 12_000
        else -> 34_000
    }
    // The label only names the transition for tooling, built from the effect's stored value.
    val transition = rememberInfiniteTransition(label = "surface-${effect.stored}")
    // Reading through the delegate means each animation frame recomposes the caller with the new
    // phase, which then flows into brushes and Canvas lambdas.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(duration), RepeatMode.Reverse),
        label = "surface-phase",
    )
    return phase
}

/**
 * AGSL source for AURORA. Two Gaussian bands around y≈0.34 and y≈0.70, each bent by a
 * phase-shifted sine or cosine of x, blend a cyan-to-violet mix over the slightly darkened base
 * color. A small accent tint and a sharp pow(…,5) highlight at the band peaks are added, and
 * output alpha is fixed at 0.96.
 */
private const val AURORA_SHADER = """
uniform float2 resolution;
uniform float phase;
layout(color) uniform half4 baseColor;
layout(color) uniform half4 accentColor;

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / resolution;
    float ribbonA = exp(-pow((uv.y - 0.34 - sin(uv.x * 7.0 + phase * 6.28318) * 0.14) / 0.19, 2.0));
    float ribbonB = exp(-pow((uv.y - 0.70 - cos(uv.x * 5.0 - phase * 5.2) * 0.12) / 0.22, 2.0));
    float shimmer = 0.5 + 0.5 * sin((uv.x * 1.4 + uv.y * 0.55 + phase * 0.28) * 6.28318);
    half3 cyan = half3(0.18, 0.92, 0.88);
    half3 violet = half3(0.64, 0.28, 1.0);
    half3 aurora = mix(cyan, violet, half(shimmer));
    half3 color = baseColor.rgb * (0.86 + shimmer * 0.08);
    color = mix(color, aurora, half(ribbonA * 0.30 + ribbonB * 0.22));
    color += accentColor.rgb * half((ribbonA + ribbonB) * 0.075);
    color += half3(pow(max(ribbonA, ribbonB), 5.0) * 0.10);
    return half4(color, 0.96);
}
"""

/**
 * AGSL source for HOLO_FOIL. A cosine rainbow runs along a diagonal coordinate and mixes 13–29%
 * into the base color. Two reflections from the same cosine axis are added: a broad one to power 9
 * and a sharp one to power 34. A crossing reflection tints with the accent, and output alpha is
 * 0.96.
 */
private const val FOIL_SHADER = """
uniform float2 resolution;
uniform float phase;
layout(color) uniform half4 baseColor;
layout(color) uniform half4 accentColor;

half3 spectrum(float x) {
    return half3(0.55) + half3(0.45) * cos(6.28318 * (x + half3(0.00, 0.33, 0.67)));
}

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / resolution;
    float diagonal = uv.x * 0.82 + uv.y * 0.48;
    float wave = 0.5 + 0.5 * sin((diagonal * 1.22 + phase * 0.20) * 6.28318);
    half3 rainbow = spectrum(diagonal * 0.72 + phase * 0.18);

    // Zwei kontinuierliche Spiegelungen geben dem Farbspiel eine glänzende
    // Materialoberfläche, ohne ein niedrig aufgelöstes Partikelmuster zu benötigen.
    float reflectionAxis = 0.5 + 0.5 * cos((diagonal - phase * 0.52) * 6.28318);
    float broadReflection = pow(reflectionAxis, 9.0);
    float sharpReflection = pow(reflectionAxis, 34.0);
    float crossReflection = pow(
        0.5 + 0.5 * cos((uv.x * 0.30 - uv.y * 0.46 + phase * 0.24) * 6.28318),
        18.0
    );

    half3 foil = mix(baseColor.rgb, rainbow, 0.13 + wave * 0.16);
    foil *= 0.91 + broadReflection * 0.24;
    foil += accentColor.rgb * (0.045 + crossReflection * 0.08);
    foil += half3(sharpReflection * 0.40 + broadReflection * 0.08);
    return half4(foil, 0.96);
}
"""

/**
 * AGSL source for METALLIC, the fallback for any effect not matched in AgslMaterialLayer. A
 * vertical cosine band shades the base between 58% and 96%, and a slight darkening toward the left
 * and right edges comes from the shoulder term. Phase only scales brightness between 0.97 and
 * about 1.015, which keeps the metal nearly still. Alpha is 0.97.
 */
private const val METAL_SHADER = """
uniform float2 resolution;
uniform float phase;
layout(color) uniform half4 baseColor;
layout(color) uniform half4 accentColor;

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / resolution;
    float broad = 0.5 + 0.5 * cos((uv.y * 1.18 - 0.16) * 6.28318);
    float shoulder = 1.0 - abs(uv.x - 0.5) * 0.16;
    float quietPulse = 0.97 + phase * 0.045;
    float softHighlight = pow(broad, 5.0) * 0.16;
    half3 metal = baseColor.rgb * (0.58 + broad * 0.38) * shoulder * quietPulse;
    metal += accentColor.rgb * 0.10;
    metal += half3(softHighlight);
    return half4(metal, 0.97);
}
"""

/**
 * AGSL source for LIQUID_LIGHT. Two nested sine and cosine waves interfere into a caustic term,
 * which pow(…,5) sharpens into thin bright lines. Those lines add an accent tint and white on top
 * of a base color that a slow diagonal wave brightens by up to 10%.
 */
private const val LIQUID_LIGHT_SHADER = """
uniform float2 resolution;
uniform float phase;
layout(color) uniform half4 baseColor;
layout(color) uniform half4 accentColor;

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / resolution;
    float waveA = sin(uv.x * 11.0 + sin(uv.y * 7.0 - phase * 6.28318) * 1.6 + phase * 4.2);
    float waveB = cos(uv.y * 13.0 + sin(uv.x * 6.0 + phase * 5.1) * 1.4 - phase * 3.7);
    float caustic = pow(0.5 + 0.5 * (waveA * 0.56 + waveB * 0.44), 5.0);
    float broad = 0.5 + 0.5 * sin((uv.x * 0.72 - uv.y * 0.48 + phase * 0.30) * 6.28318);
    half3 liquid = baseColor.rgb * (0.88 + broad * 0.10);
    liquid += accentColor.rgb * half(caustic * 0.18);
    liquid += half3(caustic * 0.28 + pow(caustic, 4.0) * 0.22);
    return half4(liquid, 0.96);
}
"""

/**
 * Paints a full-size runtime shader behind the surface content. It constructs RuntimeShader, which
 * needs API 33, so its only caller guards it with a TIRAMISU check.
 */
@Composable
private fun BoxScope.AgslMaterialLayer(
    effect: SurfaceEffect,
    phase: Float,
    baseColor: Color,
    accentColor: Color,
) {
    // Picks the shader by effect; METALLIC and any unmatched effect get METAL_SHADER.
    val source = when (effect) {
        SurfaceEffect.HOLO_FOIL -> FOIL_SHADER
        SurfaceEffect.AURORA -> AURORA_SHADER
        SurfaceEffect.LIQUID_LIGHT -> LIQUID_LIGHT_SHADER
        else -> METAL_SHADER
    }
    // The compiled shader is cached per source string, and the brush per shader instance, so
    // recomposition from the animated phase reuses both. Uniforms are then rewritten on that one
    // shader object at each draw.
    val shader = remember(source) { RuntimeShader(source) }
    val brush = remember(shader) { ShaderBrush(shader) }
    // matchParentSize makes the shader layer take the Box's size without affecting how large the
    // Box measures.
    Canvas(Modifier.matchParentSize()) {
        // resolution must be the current draw size, because every shader divides fragCoord by it
        // to get uv in 0..1. A stale value would stretch the pattern.
        shader.setFloatUniform("resolution", size.width, size.height)
        shader.setFloatUniform("phase", phase)
        // Compose colors are converted to android.graphics.Color for setColorUniform. The shaders
        // read only the .rgb of each color, so the alpha passed here does not reach the output.
        shader.setColorUniform(
            "baseColor",
            AndroidColor.valueOf(baseColor.red, baseColor.green, baseColor.blue, baseColor.alpha),
        )
        shader.setColorUniform(
            "accentColor",
            AndroidColor.valueOf(accentColor.red, accentColor.green, accentColor.blue, accentColor.alpha),
        )
        // The rect uses the shared brush, which wraps the shader whose uniforms were just set, so
        // the draw uses this frame's phase and size.
        drawRect(brush = brush)
    }
}

/**
 * Card-style container whose look is selected by effect. The modifier chain paints the shadow and
 * then the surface color, the optional gradient and the border. Inside the box the shader layer,
 * the decoration Canvas and the caller's content are stacked in that order. Results are animated
 * only for the effects effectPhase animates.
 */
@Composable
fun EffectSurface(
    effect: SurfaceEffect,
    modifier: Modifier = Modifier,
    radius: Dp = 24.dp,
    baseColor: Color = WellerelTheme.colors.surface,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = WellerelTheme.colors
    val shape = RoundedCornerShape(radius)
    // glowPulse is the same value as phase under a second name. For static effects both are 0.5.
    val phase = effectPhase(effect)
    val glowPulse = phase
    // The glow runs from the accent at phase 0 to white at phase 1. It colors the shadow for every
    // effect and the border for the two glow effects.
    val glow = lerp(colors.accent, Color.White, glowPulse)
    // Light and dark metal tones are derived from the base. Dark skins push further toward white
    // (62%) and black (42%) than light skins (42% and 28%) for a stronger contrast.
    val metalLight = lerp(baseColor, Color.White, if (colors.isDark) 0.62f else 0.42f)
    val metalDark = lerp(baseColor, Color.Black, if (colors.isDark) 0.42f else 0.28f)
    // foilOffset sweeps from -420 at phase 0 to 560 at phase 1. At 0.55× it moves the HOLO_FOIL
    // gradient start from x=-231 to x=308 px, while the end stays 820 px right and 620 px down of
    // the start.
    val foilOffset = -420f + phase * 980f

    // Gradient laid over surfaceColor; null means no extra background layer. All offsets and radii
    // here are fixed pixel values rather than fractions of the surface size. On API 33 and later
    // the nearly opaque shader layer is painted over these gradients for METALLIC, HOLO_FOIL,
    // AURORA and LIQUID_LIGHT.
    val background = when (effect) {
        SurfaceEffect.METALLIC -> Brush.verticalGradient(
            0f to metalDark,
            0.08f to metalLight,
            0.22f to baseColor,
            0.46f to metalLight.copy(alpha = 0.82f),
            0.60f to metalDark.copy(alpha = 0.88f),
            0.84f to metalLight.copy(alpha = 0.70f),
            1f to metalDark,
        )
        // The first and last stops share one color, so the band repeats seamlessly as it slides
        // with foilOffset.
        SurfaceEffect.HOLO_FOIL -> Brush.linearGradient(
            colors = listOf(
                Color(0x5584F7FF),
                Color(0x44FF9DD5),
                Color(0x55FFE47A),
                Color(0x449E9BFF),
                Color(0x5584F7FF),
            ),
            start = Offset(foilOffset * 0.55f, 0f),
            end = Offset(foilOffset * 0.55f + 820f, 620f),
        )
        SurfaceEffect.AURORA -> Brush.linearGradient(
            colors = listOf(
                Color(0x442DE7D3),
                Color(0x334E7BFF),
                Color(0x445E28D9),
                Color(0x332DE7D3),
            ),
            start = Offset(-300f + phase * 500f, 0f),
            end = Offset(900f + phase * 300f, 700f),
        )
        SurfaceEffect.LIQUID_LIGHT -> Brush.radialGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.10f),
                colors.accent.copy(alpha = 0.14f),
                Color.Transparent,
            ),
            center = Offset(120f + phase * 680f, 60f + phase * 260f),
            radius = 540f,
        )
        // The middle stops move toward each other as phase rises: from 0.28 and 0.66 at phase 0 to
        // 0.40 and 0.56 at phase 1, which makes the pearl sheen pulse as well as slide.
        SurfaceEffect.PEARL -> Brush.linearGradient(
            0f to Color(0x32FFB4D2),
            0.28f + phase * 0.12f to Color(0x2AABDFFF),
            0.66f - phase * 0.10f to Color(0x32D9BDFF),
            1f to Color.White.copy(alpha = 0.20f),
            start = Offset(-160f + phase * 240f, 0f),
            end = Offset(900f, 680f),
        )
        SurfaceEffect.FROSTED_GLASS -> Brush.linearGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.26f),
                Color.White.copy(alpha = 0.055f),
                Color.Transparent,
                Color.White.copy(alpha = 0.14f),
            ),
        )
        SurfaceEffect.SOFT_GLOW -> Brush.verticalGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.18f * glowPulse),
                Color.White.copy(alpha = 0.07f * glowPulse),
                Color.White.copy(alpha = 0.15f * glowPulse),
            ),
        )
        else -> null
    }
    // Only the glow effects animate the shadow, from alpha 0.30 at phase 0 to 0.85 at phase 1. All
    // other effects use a faint fixed 0.06.
    val shadowAlpha = if (effect == SurfaceEffect.SOFT_GLOW || effect == SurfaceEffect.BORDER_GLOW) {
        0.30f + glowPulse * 0.55f
    } else {
        0.06f
    }
    // Elevation sets the shadow size: 13 dp for the glow effects, 7 dp for the material looks, and
    // 2 dp for the rest.
    val elevation = when (effect) {
        SurfaceEffect.SOFT_GLOW, SurfaceEffect.BORDER_GLOW -> 13.dp
        SurfaceEffect.METALLIC, SurfaceEffect.HOLO_FOIL, SurfaceEffect.AURORA, SurfaceEffect.LIQUID_LIGHT,
        SurfaceEffect.PRISMATIC_BORDER, SurfaceEffect.PEARL, SurfaceEffect.FROSTED_GLASS -> 7.dp
        else -> 2.dp
    }
    // The glow borders brighten with the pulse. SOFT_GLOW goes from alpha 0.4 to 1.0 and
    // BORDER_GLOW from 0.34 to 1.0 on a thicker 2.5 dp stroke. Any effect not listed gets a 1 dp
    // stroke in the palette's line color.
    val borderStroke = when (effect) {
        SurfaceEffect.SOFT_GLOW -> BorderStroke(1.5.dp, glow.copy(alpha = 0.4f + glowPulse * 0.6f))
        SurfaceEffect.BORDER_GLOW -> BorderStroke(2.5.dp, glow.copy(alpha = 0.34f + glowPulse * 0.66f))
        SurfaceEffect.METALLIC_BORDER -> BorderStroke(
            1.5.dp,
            Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = 0.30f + phase * 0.30f),
                    colors.accent.copy(alpha = 0.62f + phase * 0.30f),
                    Color.Black.copy(alpha = 0.22f),
                    Color.White.copy(alpha = 0.24f + phase * 0.24f),
                ),
            ),
        )
        SurfaceEffect.METALLIC -> BorderStroke(1.dp, Color.White.copy(alpha = 0.25f))
        SurfaceEffect.HOLO_FOIL -> BorderStroke(
            1.5.dp,
            Brush.linearGradient(
                listOf(
                    Color(0xFF78E7FF),
                    Color(0xFFFF8FCC),
                    Color(0xFFFFDD71),
                    Color(0xFF9A91FF),
                    Color(0xFF78E7FF),
                ),
            ),
        )
        SurfaceEffect.FROSTED_GLASS -> BorderStroke(1.5.dp, Color.White.copy(alpha = 0.58f))
        SurfaceEffect.PRISMATIC_BORDER -> BorderStroke(1.5.dp, Color.White.copy(alpha = 0.30f))
        else -> BorderStroke(1.dp, colors.line)
    }
    // FROSTED_GLASS drops the base to 28% alpha so the screen behind shows through, and HOLO_FOIL
    // keeps 88%. SOFT_GLOW whitens the base by up to 46% with the pulse. This value is also the
    // baseColor handed to the shader layer.
    val surfaceColor = when (effect) {
        SurfaceEffect.METALLIC -> lerp(baseColor, colors.accent, 0.10f)
        SurfaceEffect.SOFT_GLOW -> lerp(baseColor, Color.White, 0.46f * glowPulse)
        SurfaceEffect.FROSTED_GLASS -> baseColor.copy(alpha = 0.28f)
        SurfaceEffect.HOLO_FOIL -> baseColor.copy(alpha = 0.88f)
        else -> baseColor
    }
    // The shadow comes before clip and uses clip = false, so it is drawn outside the rounded shape
    // while the backgrounds are clipped to it.
    Box(
        modifier = modifier
            .shadow(
                elevation,
                shape,
                clip = false,
                ambientColor = glow.copy(alpha = shadowAlpha),
                spotColor = glow.copy(alpha = shadowAlpha),
            )
            .clip(shape)
            .background(surfaceColor, shape)
            .then(if (background != null) Modifier.background(background, shape) else Modifier)
            .border(borderStroke, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The shader layer is added only where RuntimeShader exists (API 33+). Below that, these
        // four effects fall back to the gradient brush alone.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            effect in setOf(
                SurfaceEffect.METALLIC,
                SurfaceEffect.HOLO_FOIL,
                SurfaceEffect.AURORA,
                SurfaceEffect.LIQUID_LIGHT,
            )
        ) {
            AgslMaterialLayer(effect, phase, surfaceColor, colors.accent)
        }
        // Procedural decorations for the listed effects are drawn on one shared Canvas. Each
        // branch below checks the exact effect, so at most one branch runs per surface.
        if (
            effect in setOf(
                SurfaceEffect.METALLIC,
                SurfaceEffect.METALLIC_BORDER,
                SurfaceEffect.PEARL,
                SurfaceEffect.HOLO_FOIL,
                SurfaceEffect.FROSTED_GLASS,
                SurfaceEffect.SOFT_GLOW,
                SurfaceEffect.BORDER_GLOW,
                SurfaceEffect.PRISMATIC_BORDER,
            )
        ) {
            Canvas(Modifier.matchParentSize()) {
                val sparkle = if (colors.isDark) Color.White else colors.text
                // Sparkle alpha rises from 0.08 to 0.30 with phase. On light skins the sparkle
                // takes the text color, since white would vanish on pale surfaces.
                val sparkleAlpha = 0.08f + phase * 0.22f
                val points = listOf(
                    Offset(size.width * 0.13f, size.height * 0.24f),
                    Offset(size.width * 0.41f, size.height * 0.72f),
                    Offset(size.width * 0.73f, size.height * 0.31f),
                    Offset(size.width * 0.89f, size.height * 0.66f),
                )
                // METALLIC gets a bright top edge and a dark bottom edge, each inset 18 px from
                // the sides, as fixed bevel lines.
                if (effect == SurfaceEffect.METALLIC) {
                    val highlight = Color.White.copy(alpha = 0.38f)
                    drawLine(
                        color = highlight,
                        start = Offset(18f, 1.5f),
                        end = Offset(size.width - 18f, 1.5f),
                        strokeWidth = 1.4f,
                    )
                    drawLine(
                        color = Color.Black.copy(alpha = 0.32f),
                        start = Offset(18f, size.height - 1.5f),
                        end = Offset(size.width - 18f, size.height - 1.5f),
                        strokeWidth = 1.4f,
                    )
                }
                // Four fixed crack origins near the corners, given as fractions of the size, so
                // the pattern scales with the surface.
                if (effect == SurfaceEffect.FROSTED_GLASS) {
                    val crackColor = Color.White.copy(alpha = 0.19f)
                    val cornerPoints = listOf(
                        Offset(size.width * 0.04f, size.height * 0.18f),
                        Offset(size.width * 0.92f, size.height * 0.28f),
                        Offset(size.width * 0.18f, size.height * 0.94f),
                        Offset(size.width * 0.78f, size.height * 0.92f),
                    )
                    // Even origins crack to the right and odd ones to the left. The first two
                    // crack downward and the last two upward. Example: origin 0 at (0.04w, 0.18h)
                    // runs to (0.22w, 0.40h).
                    cornerPoints.forEachIndexed { i, origin ->
                        val direction = if (i % 2 == 0) 1f else -1f
                        val target = Offset(
                            x = origin.x + size.width * 0.18f * direction,
                            y = origin.y + size.height * 0.22f * if (i < 2) 1f else -1f,
                        )
                        drawLine(crackColor, origin, target, strokeWidth = 1.6f)
                        // At the 1/4, 2/4 and 3/4 points of each crack, two short faint side
                        // branches point in opposite directions, mirrored by the crack's
                        // direction.
                        repeat(3) { segment ->
                            val p = Offset(
                                x = origin.x + (target.x - origin.x) * (segment + 1) / 4f,
                                y = origin.y + (target.y - origin.y) * (segment + 1) / 4f,
                            )
                            drawLine(crackColor.copy(alpha = 0.13f), p, Offset(p.x + 16f * direction, p.y - 12f), 1.2f)
                            drawLine(crackColor.copy(alpha = 0.11f), p, Offset(p.x - 11f * direction, p.y + 14f), 1.1f)
                        }
                    }

                    // Feine Glaspunkte, fest über die Fläche verteilt.
                    repeat(14) { i ->
                        val x = size.width * ((i * 37) % 97) / 97f
                        // Modular arithmetic scatters 14 dots deterministically, so they stay in
                        // place across frames. Example: i=1 gives x = 37/97 of the width and y =
                        // (53+17)%89 = 70/89 of the height. Radii cycle 1.2, 2.2 and 3.2 px with
                        // i%3.
                        val y = size.height * ((i * 53 + 17) % 89) / 89f
                        drawCircle(
                            Color.White.copy(alpha = 0.07f),
                            radius = 1.2f + (i % 3),
                            center = Offset(x, y),
                        )
                    }
                }
                if (effect == SurfaceEffect.PEARL) {
                    // Even points follow phase (alpha 0.08 to 0.30) while odd points run opposite
                    // (0.21 down to 0.05), so the sparkles alternate. The circle radius grows with
                    // its alpha as 1.4 + 5×alpha.
                    points.forEachIndexed { i, point ->
                        val pointAlpha = if (i % 2 == 0) sparkleAlpha else 0.05f + (1f - phase) * 0.16f
                        drawCircle(sparkle.copy(alpha = pointAlpha), radius = 1.4f + pointAlpha * 5f, center = point)
                        // A 14 px cross is added only on bright points. Example: at phase 0.5 even
                        // points reach 0.19 and get a cross, while odd points sit at 0.13 and do
                        // not.
                        if (pointAlpha > 0.14f) {
                            drawLine(sparkle.copy(alpha = pointAlpha * 0.65f), Offset(point.x - 7f, point.y), Offset(point.x + 7f, point.y), 1f)
                            drawLine(sparkle.copy(alpha = pointAlpha * 0.65f), Offset(point.x, point.y - 7f), Offset(point.x, point.y + 7f), 1f)
                        }
                    }
                }
                // Inset glow layers. A translucent white fill, a glow-colored stroke that thickens
                // from 3 to 6 px with the pulse, and a thin white inner ring 5 px further in.
                if (effect == SurfaceEffect.SOFT_GLOW) {
                    val inset = 5f
                    // The corner radius shrinks by the inset so the inner shapes follow the outer
                    // rounding, and it is clamped to at least 1 px. Example: 24 dp at density 2 is
                    // 48 px, so the inner radius is 43 px.
                    val innerRadius = (radius.toPx() - inset).coerceAtLeast(1f)
                    drawRoundRect(
                        color = Color.White.copy(alpha = glowPulse * 0.20f),
                        topLeft = Offset(inset, inset),
                        size = Size((size.width - inset * 2f).coerceAtLeast(0f), (size.height - inset * 2f).coerceAtLeast(0f)),
                        cornerRadius = CornerRadius(innerRadius),
                    )
                    // Sizes are clamped at zero so very small surfaces do not produce negative
                    // rectangles.
                    drawRoundRect(
                        color = glow.copy(alpha = 0.22f + glowPulse * 0.68f),
                        topLeft = Offset(inset, inset),
                        size = Size(
                            (size.width - inset * 2f).coerceAtLeast(0f),
                            (size.height - inset * 2f).coerceAtLeast(0f),
                        ),
                        cornerRadius = CornerRadius(innerRadius),
                        style = Stroke(3f + glowPulse * 3f),
                    )
                    // The innermost ring is inset a further 5 px on each side, so it loses 10 px
                    // in total per dimension and 5 px of corner radius, both clamped.
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.05f + glowPulse * 0.22f),
                        topLeft = Offset(inset + 5f, inset + 5f),
                        size = Size(
                            (size.width - inset * 2f - 10f).coerceAtLeast(0f),
                            (size.height - inset * 2f - 10f).coerceAtLeast(0f),
                        ),
                        cornerRadius = CornerRadius((innerRadius - 5f).coerceAtLeast(1f)),
                        style = Stroke(2f),
                    )
                }
                // Two stroked rings 7 px inside the edge. The outer glow ring widens from 2.5 to 7
                // px and reaches full alpha at the pulse peak. A white ring 3 px further in fades
                // from almost invisible to 0.345 alpha.
                if (effect == SurfaceEffect.BORDER_GLOW) {
                    val inset = 7f
                    // Inner sizes are clamped to at least 1 px here, unlike the zero clamp in the
                    // SOFT_GLOW branch.
                    val innerWidth = (size.width - inset * 2f).coerceAtLeast(1f)
                    val innerHeight = (size.height - inset * 2f).coerceAtLeast(1f)
                    val innerRadius = (radius.toPx() - inset).coerceAtLeast(1f)
                    drawRoundRect(
                        color = glow.copy(alpha = 0.24f + glowPulse * 0.76f),
                        topLeft = Offset(inset, inset),
                        size = Size(innerWidth, innerHeight),
                        cornerRadius = CornerRadius(innerRadius),
                        style = Stroke(2.5f + glowPulse * 4.5f),
                    )
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.025f + glowPulse * 0.32f),
                        topLeft = Offset(inset + 3f, inset + 3f),
                        size = Size((innerWidth - 6f).coerceAtLeast(1f), (innerHeight - 6f).coerceAtLeast(1f)),
                        cornerRadius = CornerRadius((innerRadius - 3f).coerceAtLeast(1f)),
                        style = Stroke(1.5f + glowPulse * 2f),
                    )
                }
                // A rainbow stroke 5 px inside the edge, plus a thin white inner highlight.
                if (effect == SurfaceEffect.PRISMATIC_BORDER) {
                    val inset = 5f
                    // The gradient spans one width and slides with phase. At phase 0 it runs from
                    // x=-w to 0, and at phase 1 from x=w to 2w, so the stroke's colors sweep
                    // across the whole card during each half cycle.
                    val prism = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF65F4FF),
                            Color(0xFF8E7BFF),
                            Color(0xFFFF72C6),
                            Color(0xFFFFE66D),
                            Color(0xFF65F4FF),
                        ),
                        start = Offset(-size.width + size.width * phase * 2f, 0f),
                        end = Offset(size.width * phase * 2f, size.height),
                    )
                    // A 6 px stroke at 92% alpha; the corner radius follows the surface radius
                    // minus the inset.
                    drawRoundRect(
                        brush = prism,
                        topLeft = Offset(inset, inset),
                        size = Size(
                            (size.width - inset * 2f).coerceAtLeast(1f),
                            (size.height - inset * 2f).coerceAtLeast(1f),
                        ),
                        cornerRadius = CornerRadius((radius.toPx() - inset).coerceAtLeast(1f)),
                        style = Stroke(6f),
                        alpha = 0.92f,
                    )
                    // The white line sits 3 px inside the prism stroke, with its size and radius
                    // reduced to match and clamped to at least 1 px.
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.42f),
                        topLeft = Offset(inset + 3f, inset + 3f),
                        size = Size(
                            (size.width - inset * 2f - 6f).coerceAtLeast(1f),
                            (size.height - inset * 2f - 6f).coerceAtLeast(1f),
                        ),
                        cornerRadius = CornerRadius((radius.toPx() - inset - 3f).coerceAtLeast(1f)),
                        style = Stroke(1.5f),
                    )
                }
            }
        }
        // Content is emitted last inside the Box, so it is placed above the shader layer and the
        // decoration Canvas.
        content()
    }
}

/**
 * Full-screen backdrop. A radial gradient from appStart to appEnd, optionally overlaid with a
 * faint per-effect brush and drifting dots. With the default NONE, phase is a constant 0.5 and
 * only the base gradient is drawn.
 */
@Composable
fun GothicBackground(
    effect: SurfaceEffect = SurfaceEffect.NONE,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = WellerelTheme.colors
    val phase = effectPhase(effect)
    // These screen overlays reuse the surface palettes at much lower alpha so the backdrop stays
    // subtle. Positions are fixed pixel values, some shifted by phase. Effects without a branch,
    // such as BORDER_GLOW or PRISMATIC_BORDER, add no overlay.
    val screenEffect = when (effect) {
        SurfaceEffect.SOFT_GLOW -> {
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.12f * phase), Color.Transparent),
                center = Offset(420f, 380f),
                radius = 1_250f,
            )
        }
        SurfaceEffect.METALLIC -> {
            Brush.radialGradient(
                listOf(
                    colors.accent.copy(alpha = 0.10f),
                    Color.Transparent,
                    Color.Black.copy(alpha = 0.055f),
                ),
                center = Offset(430f, 260f),
                radius = 1_450f,
            )
        }
        SurfaceEffect.PEARL -> {
            Brush.linearGradient(
                0f to Color(0x12FFB4D2),
                0.5f to Color(0x10ABDFFF),
                1f to Color(0x12D9BDFF),
            )
        }
        SurfaceEffect.FROSTED_GLASS -> {
            Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = 0.05f),
                    Color.Transparent,
                ),
            )
        }
        SurfaceEffect.HOLO_FOIL -> {
            Brush.linearGradient(
                colors = listOf(
                    Color(0x1484F7FF),
                    Color(0x12FF9DD5),
                    Color(0x14FFE47A),
                    Color(0x129E9BFF),
                    Color.Transparent,
                ),
                start = Offset(-500f + phase * 700f, 0f),
                end = Offset(500f + phase * 900f, 1_600f),
            )
        }
        SurfaceEffect.AURORA -> {
            Brush.linearGradient(
                colors = listOf(
                    Color(0x182DE7D3),
                    Color(0x174E7BFF),
                    Color(0x185E28D9),
                    Color.Transparent,
                ),
                start = Offset(-600f + phase * 800f, 0f),
                end = Offset(700f + phase * 500f, 1_700f),
            )
        }
        SurfaceEffect.LIQUID_LIGHT -> {
            Brush.radialGradient(
                listOf(
                    Color.White.copy(alpha = 0.03f + phase * 0.05f),
                    colors.accent.copy(alpha = 0.04f),
                    Color.Transparent,
                ),
                center = Offset(120f + phase * 720f, 320f + phase * 500f),
                radius = 1_100f,
            )
        }
        else -> null
    }
    // The base gradient's center (110, 40) and radius of 1500 px are absolute pixels and do not
    // scale with screen size. The optional overlay is layered on top of it.
    Box(
        modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(colors.appStart, colors.appEnd),
                    center = Offset(110f, 40f),
                    radius = 1_500f,
                ),
            )
            .then(if (screenEffect != null) Modifier.background(screenEffect) else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only four effects get backdrop sparkles. They sit at six fixed fractional positions, so
        // they scale with the screen.
        if (
            effect in setOf(
                SurfaceEffect.METALLIC,
                SurfaceEffect.PEARL,
                SurfaceEffect.SOFT_GLOW,
                SurfaceEffect.HOLO_FOIL,
            )
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val sparkle = if (colors.isDark) Color.White else colors.accentStrong
                // SOFT_GLOW sparkles stay dimmer (alpha 0.025 to 0.07) than the others (0.025 to
                // 0.10). Odd-indexed points are drawn at 55% of that value, and all dots grow from
                // 2 to 4 px with phase.
                val sparkleAlpha = if (effect == SurfaceEffect.SOFT_GLOW) 0.025f + phase * 0.045f else 0.025f + phase * 0.075f
                listOf(
                    Offset(size.width * 0.09f, size.height * 0.18f),
                    Offset(size.width * 0.81f, size.height * 0.12f),
                    Offset(size.width * 0.22f, size.height * 0.54f),
                    Offset(size.width * 0.91f, size.height * 0.48f),
                    Offset(size.width * 0.62f, size.height * 0.78f),
                    Offset(size.width * 0.15f, size.height * 0.88f),
                ).forEachIndexed { i, point ->
                    val alpha = if (i % 2 == 0) sparkleAlpha else sparkleAlpha * 0.55f
                    drawCircle(sparkle.copy(alpha = alpha), radius = 2f + phase * 2f, center = point)
                }
            }
        }
        content()
    }
}
